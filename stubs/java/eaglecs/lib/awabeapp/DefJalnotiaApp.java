// Stand-in for the maker's utility library (eaglecs.lib): DefJalnotiaApp, holds the house-ad app list.
package eaglecs.lib.awabeapp;

import java.util.ArrayList;

public class DefJalnotiaApp {
    // Filled by the app from its downloaded app list database; null until then.
    public static ArrayList<AppEntry> appList;
}
