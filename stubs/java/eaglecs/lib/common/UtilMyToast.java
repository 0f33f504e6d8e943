// Stand-in for the maker's utility library (eaglecs.lib): UtilMyToast, a plain toast message.
package eaglecs.lib.common;

import android.content.Context;
import android.widget.Toast;

public class UtilMyToast {

    public static void showMyMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
