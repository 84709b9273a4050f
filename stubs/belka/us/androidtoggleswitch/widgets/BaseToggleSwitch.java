/*
 * Stand-in for the android-toggle-switch library, which no registry here serves: a row of
 * labelled choices, one of them checked. Labels come from setLabels or from the layout's
 * android:entries. A tap checks a choice and calls the listener with its position and true.
 */
package belka.us.androidtoggleswitch.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.ArrayList;

public abstract class BaseToggleSwitch extends LinearLayout {
    public interface OnToggleSwitchChangeListener {
        void onToggleSwitchChangeListener(int position, boolean isChecked);
    }

    private OnToggleSwitchChangeListener listener;
    private int checked = -1;

    public BaseToggleSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray array = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.entries});
        CharSequence[] entries = array.getTextArray(0);
        array.recycle();
        ArrayList<String> labels = new ArrayList<>();
        if (entries != null) for (CharSequence entry : entries) labels.add(entry.toString());
        setLabels(labels);
    }

    public void setLabels(ArrayList<String> labels) {
        removeAllViews();
        for (int i = 0; i < labels.size(); i++) {
            final int position = i;
            Button choice = new Button(getContext());
            choice.setText(labels.get(i));
            choice.setOnClickListener(v -> {
                setCheckedTogglePosition(position);
                if (listener != null) listener.onToggleSwitchChangeListener(position, true);
            });
            addView(choice, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        setCheckedTogglePosition(checked);
    }

    /** Checks one choice: the checked one is dark with white text, the others light. */
    public void setCheckedTogglePosition(int position) {
        checked = position;
        for (int i = 0; i < getChildCount(); i++) {
            Button choice = (Button) getChildAt(i);
            choice.setBackgroundColor(i == position ? Color.parseColor("#292a2c") : Color.parseColor("#e0e0e0"));
            choice.setTextColor(i == position ? Color.WHITE : Color.BLACK);
        }
    }

    public void setOnToggleSwitchChangeListener(OnToggleSwitchChangeListener listener) {
        this.listener = listener;
    }
}
