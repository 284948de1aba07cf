/*
 * Builds a value object from a JSON object describing a music popup entry: its state, type, title,
 * several icon and image strings, popup_url, HTML content and the is_rmr flag. Each key is read on
 * its own, so a missing, null or unreadable key leaves only that field at its default and never
 * stops the others. Values are exposed through getters; only type and title can be changed
 * afterwards.
 */
package com.cytelix.sevenminuteworkout.music.localmusic;

import com.cytelix.sevenminuteworkout.utils.LogService;

import org.json.JSONException;
import org.json.JSONObject;

public class MusicPopup {

    private static final String TAG = "MusicPopup";
    /**
     * Stays 0 when state is absent, null or not readable as an int.
     */
    private int state;
    /**
     * type and title start as empty strings while the other strings start as null, so this
     * constructor never leaves those two null.
     */
    private String type = "";
    private String title = "";
    private String iconPlaylist;
    private String iconZenPowerPlaylist;
    private String iconMusicBar;
    private String popUpImage;
    private String popUpUrl;
    private String htmlContent;
    private String isRmr;

    MusicPopup(JSONObject sourceObject) {
        // JSONObject.isNull is true both for an absent key and for an explicit JSON null, so
        // either case skips the read.
        if (!sourceObject.isNull("state")) {
            try {
                // getInt throws JSONException when the value cannot be read as a number; the
                // message is logged and state keeps 0.
                this.state = sourceObject.getInt("state");

            } catch (JSONException e) {
                LogService.Log(TAG, e.getMessage());
            }
        }

        if (!sourceObject.isNull("type")) {
            try {
                this.type = sourceObject.getString("type");
            } catch (JSONException e) {
                LogService.Log(TAG, e.getMessage());
            }
        }

        if (!sourceObject.isNull("title")) {
            try {
                this.title = sourceObject.getString("title");
            } catch (JSONException e) {
                LogService.Log(TAG, e.getMessage());
            }
        }

        if (!sourceObject.isNull("icon_image_playlist")) {
            try {
                this.iconPlaylist = sourceObject.getString("icon_image_playlist");
            } catch (JSONException e) {
                LogService.Log(TAG, e.getMessage());
            }
        }
        if (!sourceObject.isNull("icon_image_zen_power_playlist")) {
            try {
                this.iconZenPowerPlaylist = sourceObject.getString("icon_image_zen_power_playlist");
            } catch (JSONException e) {
                LogService.Log(TAG, e.getMessage());
            }
        }

        if (!sourceObject.isNull("icon_image_music_bar")) {
            try {
                this.iconMusicBar = sourceObject.getString("icon_image_music_bar");
            } catch (JSONException e) {
                LogService.Log(TAG, e.getMessage());
            }
        }

        if (!sourceObject.isNull("popup_image")) {
            try {
                this.popUpImage = sourceObject.getString("popup_image");
            } catch (JSONException e) {
                LogService.Log(TAG, e.getMessage());
            }
        }

        if (!sourceObject.isNull("popup_url")) {
            try {
                this.popUpUrl = sourceObject.getString("popup_url");
            } catch (JSONException e) {
                LogService.Log(TAG, e.getMessage());
            }
        }

        if (!sourceObject.isNull("is_rmr")) {
            try {
                // Kept as text, which the adapter compares with 1; when the key is absent or null
                // it stays null.
                this.isRmr = sourceObject.getString("is_rmr");
            } catch (JSONException e) {
                LogService.Log(TAG, e.getMessage());
            }
        }

        if (!sourceObject.isNull("html_content")) {
            try {
                this.htmlContent = sourceObject.getString("html_content");
            } catch (JSONException e) {
                LogService.Log(TAG, e.getMessage());
            }
        }
    }


    public int getState() {
        return state;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIconPlaylist() {
        return iconPlaylist;
    }


    public String getIconMusicBar() {
        return iconMusicBar;
    }

    public String getPopUpImage() {
        return popUpImage;
    }

    public String getPopUpUrl() {
        return popUpUrl;
    }

    public String getHtmlContent() {
        return htmlContent;
    }

    public String getIsRmr() {
        return isRmr;
    }

    public String getIconZenPowerPlaylist() {
        return iconZenPowerPlaylist;
    }

    @Override
    public String toString() {
        // Only title and isRmr appear in the text form.
        return "MusicPopup{" +
                "title='" + title + '\'' +
                ", isRmr='" + isRmr + '\'' +
                '}';
    }

}
