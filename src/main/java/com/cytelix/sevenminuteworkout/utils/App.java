package com.cytelix.sevenminuteworkout.utils;

import java.io.Serializable;

/**
 * One app of the more-apps catalogue: its name, store link, icon URL, banner URL and whether it is
 * shown as new.
 */
public class App implements Serializable {

    private String name;
    private String url;
    private String image;
    private String panelImage;
    private boolean isNew;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /** URL of the app icon. */
    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    /** URL of the app banner. */
    public String getPanelImage() {
        return panelImage;
    }

    public void setPanelImage(String panelImage) {
        this.panelImage = panelImage;
    }

    public boolean isNew() {
        return isNew;
    }

    public void setNew(boolean isNew) {
        this.isNew = isNew;
    }
}
