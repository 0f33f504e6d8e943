// Stand-in for the maker's utility library (eaglecs.lib): AppEntry, one app of the house-ad list.
package eaglecs.lib.awabeapp;

import java.io.Serializable;

public class AppEntry implements Serializable {
    private String strpackage;
    private String name;
    private String description;

    public String getStrpackage() {
        return strpackage;
    }

    public void setStrpackage(String strpackage) {
        this.strpackage = strpackage;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
