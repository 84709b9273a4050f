/* Part of the android-toggle-switch stand-in (see BaseToggleSwitch): the view that layouts name. */
package belka.us.androidtoggleswitch.widgets;

import android.content.Context;
import android.util.AttributeSet;

public class ToggleSwitch extends BaseToggleSwitch {
    public ToggleSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
