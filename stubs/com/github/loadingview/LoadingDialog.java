/*
 * Stand-in for the loading-view library's LoadingDialog, which no registry here serves: a modal
 * progress dialog over an activity. Callers reach it as LoadingDialog.Companion.get(activity).
 */
package com.github.loadingview;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ProgressBar;

public class LoadingDialog {
    public static final Companion Companion = new Companion();

    private final Dialog dialog;

    private LoadingDialog(Activity activity) {
        dialog = new Dialog(activity);
        dialog.setContentView(new ProgressBar(activity));
        dialog.setCancelable(false);
    }

    public LoadingDialog show() {
        dialog.show();
        return this;
    }

    public void hide() {
        dialog.dismiss();
    }

    public static final class Companion {
        public LoadingDialog get(Activity activity) {
            return new LoadingDialog(activity);
        }
    }
}
