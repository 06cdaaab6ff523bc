/*
 * Builds standard Android dialogs: a one-button info dialog, a Yes/No confirm dialog and a
 * blocking progress spinner. It also checks whether an activity's class is the base of a running
 * task. The info and confirm methods return the created dialog without showing it, so callers must
 * call show(). showProgressDialog shows the spinner at once and returns it for
 * closeProgressDialog.
 */
package com.renberen.module.android.library.core.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.List;

@SuppressWarnings("unused")
public class DialogUtils {


    public static Boolean isActivityRunning(Activity activity) {

        ActivityManager activityManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);

        List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(Integer.MAX_VALUE);

        for (ActivityManager.RunningTaskInfo task : tasks) {
            // Compares case-insensitively against the class name of each task's base activity
            // only. An activity stacked above another in its task is not matched.
            if (activity.getClass().getCanonicalName().equalsIgnoreCase(task.baseActivity.getClassName()))
                return true;
        }

        return false;
    }


    public static AlertDialog createInfoDialog(Context context, String message) {
        return DialogUtils.createInfoDialog(context, message, null);
    }

    public static AlertDialog createInfoDialog(final Context context, String message, final DialogInterface.OnClickListener onClickListener) {

        // The context is cast to Activity, so passing any other Context throws ClassCastException.
        AlertDialog.Builder builder = new AlertDialog.Builder((Activity) context);

        builder.setMessage(message);
        // Not cancelable, so the back button does not close the dialog; only the OK button does.
        builder.setCancelable(false);

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The dialog is dismissed before the optional listener runs.
                dialog.dismiss();
                if (onClickListener != null) onClickListener.onClick(dialog, which);
            }
        });

        return builder.create();
    }

    public static AlertDialog createConfirmDialog(Context context, String message, DialogInterface.OnClickListener onClickListener) {
        return DialogUtils.createConfirmDialog(context, false, message, onClickListener);
    }

    public static AlertDialog createConfirmDialog(Context context, boolean title, String message, final DialogInterface.OnClickListener onClickListener) {

        AlertDialog.Builder builder = new AlertDialog.Builder((Activity) context);

        if (title) builder.setTitle("Confrim");

        builder.setMessage(message);
        builder.setCancelable(false);

        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Yes and No call the same listener, which tells them apart by which:
                // DialogInterface.BUTTON_POSITIVE or BUTTON_NEGATIVE. Unlike the info dialog, the
                // listener runs before the dialog is dismissed.
                if (onClickListener != null) onClickListener.onClick(dialog, which);
                dialog.dismiss();
            }
        });

        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (onClickListener != null) onClickListener.onClick(dialog, which);
                dialog.dismiss();
            }
        });

        return builder.create();
    }

    public static void closeProgressDialog(ProgressDialog progressDialog) {
        // Does nothing for a null, window-less or hidden dialog, so calling it more than once is
        // harmless.
        if (progressDialog != null && progressDialog.getWindow() != null && progressDialog.isShowing()) progressDialog.dismiss();
    }

    public static ProgressDialog showProgressDialog(Activity context) {
        return showProgressDialog(context, null);
    }

    public static ProgressDialog showProgressDialog(Activity context, DialogInterface.OnCancelListener onCancelListener) {

        ProgressDialog progressDialog = new ProgressDialog(context);

        // The back button cancels the spinner only when a cancel listener is given. Touching
        // outside never cancels it.
        if (onCancelListener != null) {
            progressDialog.setCancelable(true);
            progressDialog.setOnCancelListener(onCancelListener);
        } else {
            progressDialog.setCancelable(false);
        }

        progressDialog.setMessage("Please wait...");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();

        return progressDialog;
    }
}
