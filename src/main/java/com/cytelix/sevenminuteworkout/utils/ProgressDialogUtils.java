package com.cytelix.sevenminuteworkout.utils;

import android.app.ProgressDialog;
import android.content.Context;

public class ProgressDialogUtils {

    /**
     * Shows an indeterminate spinner that the user cannot dismiss; the caller closes it with
     * dismiss() when its work is done.
     */
    public static ProgressDialog createAndShowProgressDialog(Context context) {
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        return progressDialog;
    }
}
