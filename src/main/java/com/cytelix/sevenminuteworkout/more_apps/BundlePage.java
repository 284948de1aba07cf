package com.cytelix.sevenminuteworkout.more_apps;

import java.util.ArrayList;

/**
 * A bundle page of the more-apps catalogue: a background image with buttons laid over it, and an
 * icon for the page.
 */
public class BundlePage {

    private String name;
    private String iconUrl;
    private String backgroundUrl;
    private ArrayList<BundleButton> buttons;
    private boolean isNew;

    public BundlePage(String name, String iconUrl, String backgroundUrl, ArrayList<BundleButton> buttons, boolean isNew) {
        this.name = name;
        this.iconUrl = iconUrl;
        this.backgroundUrl = backgroundUrl;
        this.buttons = buttons;
        this.isNew = isNew;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getBackgroundUrl() {
        return backgroundUrl;
    }

    public ArrayList<BundleButton> getButtons() {
        return buttons;
    }
}
