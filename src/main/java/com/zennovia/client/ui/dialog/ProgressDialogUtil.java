/*
 * Keeps at most one app-wide progress dialog in a static field. show() builds a new dialog only
 * when none is showing and otherwise shows the current one again, and dismiss() closes and forgets
 * it. Errors from either call are printed and swallowed.
 */
package com.zennovia.client.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.zennovia.client.R;

public final class ProgressDialogUtil {

    private static Dialog progressDialog = null;

    public static void show(Context context) {
        try {
            if (progressDialog == null || !progressDialog.isShowing())
                progressDialog = new Dialog(context,R.style.Dialog_Style);
            progressDialog.setContentView(R.layout.dialog_progress_util);
            progressDialog.setCancelable(true);
            progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface d) {
                    // Clears the shared field only if the closed dialog is still the current one,
                    // so a different dialog closing later cannot drop the newer reference.
                    if (progressDialog == d)
                        progressDialog = null;
                }
            });
            progressDialog.show();
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    public static void dismiss() {
        try {
            if (progressDialog != null && progressDialog.isShowing()){
                progressDialog.dismiss();
            }
            progressDialog = null;

        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

}
