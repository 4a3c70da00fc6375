// Stand-in for the Umeng SDK class of this name: there is no update server, so every check answers
// "no update" (status 1) with the installed version name, on the main thread.
package com.umeng.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {
    private static UmengUpdateListener sUpdateListener;
    private static UmengDialogButtonListener sDialogListener;

    /** No update is ever found here, so there is never a dialog to pop up on its own. */
    public static void setUpdateAutoPopup(boolean autoPopup) {
    }

    public static void setUpdateListener(UmengUpdateListener listener) {
        sUpdateListener = listener;
    }

    public static void setDialogListener(UmengDialogButtonListener listener) {
        sDialogListener = listener;
    }

    public static void update(Context context) {
        check(context);
    }

    public static void forceUpdate(Context context) {
        check(context);
    }

    public static void silentUpdate(Context context) {
        check(context);
    }

    private static void check(Context context) {
        String version = null;
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            android.util.Log.w("UmengUpdateAgent", e);
        }
        final UpdateResponse response = new UpdateResponse(version);
        final UmengUpdateListener listener = sUpdateListener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onUpdateReturned(1, response);
            }
        });
    }

    /** Asks the user; the dialog listener gets 5 (update) or 6 (cancel). */
    public static void showUpdateDialog(Context context, UpdateResponse info) {
        DialogInterface.OnClickListener click = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (sDialogListener != null) sDialogListener.onClick(which == DialogInterface.BUTTON_POSITIVE ? 5 : 6);
            }
        };
        new AlertDialog.Builder(context).setMessage(info.version)
                .setPositiveButton(android.R.string.ok, click)
                .setNegativeButton(android.R.string.cancel, click).show();
    }
}
