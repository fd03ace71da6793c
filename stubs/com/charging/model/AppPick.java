// Stand-in for the charging SDK's app-pick record: one recommended app.
package com.charging.model;

public class AppPick {
    public String packageName;
    public String title;
    public String summary;
    public String iconPatch;
    public String iconUrl;
    public String defaultIconUrl;
    public String marketUrl;
    public int type;
    public boolean iconChanged;
}
