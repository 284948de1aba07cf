package com.quamevio.sdk.utils;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.quamevio.sdk.api.models.RMRResponse;
import com.quamevio.sdk.models.Mix;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

/**
 * Helpers for API answers and for the downloaded mix files.
 */
public class RockerUtils {

    /**
     * Cuts a list into consecutive parts of at most size entries: 130 ids with size 60 give parts
     * of 60, 60 and 10. Each part is a copy.
     */
    public static <T> List<List<T>> chopped(List<T> list, int size) {
        List<List<T>> parts = new ArrayList<>();
        for (int i = 0; i < list.size(); i += size) {
            parts.add(new ArrayList<>(list.subList(i, Math.min(list.size(), i + size))));
        }
        return parts;
    }

    /**
     * Reads a failed answer's error body as an RMRResponse. A body that is not such JSON gives the
     * HTTP status code and message instead.
     */
    public static RMRResponse parseError(Response<?> response) {
        RMRResponse error = null;
        try {
            if (response.errorBody() != null) {
                error = new Gson().fromJson(response.errorBody().string(), RMRResponse.class);
            }
        } catch (IOException | JsonSyntaxException e) {
            e.printStackTrace();
        }
        if (error == null || error.getError() == null) {
            error = new RMRResponse();
            error.setCode(String.valueOf(response.code()));
            error.setError(response.code() + " " + response.message());
        }
        return error;
    }

    /**
     * Where the downloaded file of a mix is kept: files/mixes/<mix id>.mp3 in the app's storage.
     */
    public static String getMixFilePath(Context context, Mix mix) {
        return new File(new File(context.getFilesDir(), "mixes"), mix.getId() + ".mp3").getAbsolutePath();
    }

    /**
     * The downloaded file of a mix, or null when it is not on disk.
     */
    public static File getMixFile(Context context, Mix mix) {
        File file = new File(getMixFilePath(context, mix));
        return file.isFile() ? file : null;
    }
}
