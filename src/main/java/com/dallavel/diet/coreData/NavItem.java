package com.dallavel.diet.coreData;

/**
 * A row of the drawer: its title, icon and badge text.
 */
public class NavItem {

    private final String title;
    private final int iconId;
    private final String badge;

    /**
     * Fixed once built. NavListAdapter reads all three fields for each row.
     */
    public NavItem(String title, int iconId, String badge) {
        this.title = title;
        this.iconId = iconId;
        this.badge = badge;
    }

    public String getTitle() {
        return title;
    }

    public int getIconId() {
        return iconId;
    }

    public String getBadge() {
        return badge;
    }
}
