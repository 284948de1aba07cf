package com.cytelix.sevenminuteworkout.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Builds and shows a plain alert with one positive button.
 */
public class SimpleAlertDialogBuilder {

    /**
     * A null title shows the message alone. A null listener still closes the dialog when the
     * button is pressed, as AlertDialog does by default.
     */
    public static void showAlertDialog(Context context, String title, String message, String positiveButtonText,
                                       DialogInterface.OnClickListener positiveButtonListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (title != null) {
            builder.setTitle(title);
        }
        builder.setMessage(message);
        builder.setPositiveButton(positiveButtonText, positiveButtonListener);
        builder.show();
    }
}
