package com.quamevio.sdk.models;

import android.database.Cursor;

import com.quamevio.sdk.api.models.get.DjInfoResponse.DjInfoResponse;
import com.quamevio.sdk.utils.StringUtil;

/**
 * A DJ, built from the API answer or from a row of the "djs" table.
 */
public class Dj {
    private int id;
    private String name;
    private String photo;

    /**
     * A dj_id that is not numeric leaves the id at 0.
     */
    public Dj(DjInfoResponse response) {
        if (StringUtil.isNumeric(response.getDj_id())) {
            id = Integer.parseInt(response.getDj_id());
        }
        name = response.getDj_name();
        photo = response.getDj_photo();
    }

    public Dj(Cursor cursor) {
        id = cursor.getInt(cursor.getColumnIndexOrThrow("dj_id"));
        name = cursor.getString(cursor.getColumnIndexOrThrow("dj_name"));
        photo = cursor.getString(cursor.getColumnIndexOrThrow("dj_photo"));
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name == null ? "" : name;
    }

    public String getPhoto() {
        return photo == null ? "" : photo;
    }
}
