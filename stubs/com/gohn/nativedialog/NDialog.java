/*
 * Stand-in for the nativedialog library, which no registry here serves: a dialog with a custom
 * view above up to two buttons. ONE_BUTTON shows the positive button only, NO_BUTTON none. A
 * button calls its listener (positive 1, negative 2), then dismisses the dialog where its
 * OnClickDismiss is true.
 */
package com.gohn.nativedialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class NDialog {
    private final Dialog dialog;
    private final LinearLayout content;
    private final Button positiveButton;
    private final Button negativeButton;
    private View customView;
    private boolean positiveDismiss = true;
    private boolean negativeDismiss = true;

    public NDialog(Context context, ButtonType buttonType) {
        dialog = new Dialog(context);
        content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        LinearLayout buttons = new LinearLayout(context);
        negativeButton = new Button(context);
        positiveButton = new Button(context);
        buttons.addView(negativeButton);
        buttons.addView(positiveButton);
        negativeButton.setVisibility(buttonType == ButtonType.TWO_BUTTON ? View.VISIBLE : View.GONE);
        positiveButton.setVisibility(buttonType == ButtonType.NO_BUTTON ? View.GONE : View.VISIBLE);
        content.addView(buttons);
        dialog.setContentView(content);
        setPositiveButtonClickListener(null);
        setNegativeButtonClickListener(null);
    }

    public void setCustomView(int layoutId) {
        customView = LayoutInflater.from(dialog.getContext()).inflate(layoutId, content, false);
        content.addView(customView, 0);
    }

    /** The direct children of the custom view. */
    public List<View> getCustomViewChildren() {
        List<View> children = new ArrayList<>();
        if (customView instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) customView;
            for (int i = 0; i < group.getChildCount(); i++) children.add(group.getChildAt(i));
        }
        return children;
    }

    public void setPositiveButtonText(String text) {
        positiveButton.setText(text);
    }

    public void setPositiveButtonTextColor(int color) {
        positiveButton.setTextColor(color);
    }

    public void setPositiveButtonOnClickDismiss(boolean dismiss) {
        positiveDismiss = dismiss;
    }

    public void setPositiveButtonClickListener(ButtonClickListener listener) {
        positiveButton.setOnClickListener(v -> {
            if (listener != null) listener.onClick(1);
            if (positiveDismiss) dialog.dismiss();
        });
    }

    public void setNegativeButtonText(String text) {
        negativeButton.setText(text);
    }

    public void setNegativeButtonTextColor(int color) {
        negativeButton.setTextColor(color);
    }

    public void setNegativeButtonOnClickDismiss(boolean dismiss) {
        negativeDismiss = dismiss;
    }

    public void setNegativeButtonClickListener(ButtonClickListener listener) {
        negativeButton.setOnClickListener(v -> {
            if (listener != null) listener.onClick(2);
            if (negativeDismiss) dialog.dismiss();
        });
    }

    public void isCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
    }

    public void setCanceledListener(CanceledListener listener) {
        dialog.setOnCancelListener(d -> listener.onCanceled());
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
