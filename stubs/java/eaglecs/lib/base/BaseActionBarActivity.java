// Stand-in for the maker's utility library (eaglecs.lib): BaseActionBarActivity, base of AppCompat screens.
package eaglecs.lib.base;

import androidx.appcompat.app.AppCompatActivity;

import eaglecs.lib.awabeapp.AppEntry;
import eaglecs.lib.awabeapp.DefJalnotiaApp;
import eaglecs.lib.common.UtilFunction;
import eaglecs.lib.controler.ReferenceControl;

public class BaseActionBarActivity extends AppCompatActivity {

    /**
     * The first listed app that is not installed and not yet shown (stored int under its package
     * below 1), or null.
     */
    protected AppEntry getAppEntryAdmod() {
        if (DefJalnotiaApp.appList == null || DefJalnotiaApp.appList.isEmpty()) return null;
        for (AppEntry appEntry : DefJalnotiaApp.appList) {
            if (!UtilFunction.isAppInstall(this, appEntry.getStrpackage())
                    && ReferenceControl.getIntValue(this, appEntry.getStrpackage()) < 1) {
                return appEntry;
            }
        }
        return null;
    }
}
