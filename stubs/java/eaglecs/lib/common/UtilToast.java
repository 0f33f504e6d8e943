// Stand-in for the maker's utility library (eaglecs.lib): UtilToast, short toast messages.
package eaglecs.lib.common;

import android.content.Context;
import android.widget.Toast;

public class UtilToast {

    public static void showMessage(int resId, Context context) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void showMessage(String message, Context context) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
