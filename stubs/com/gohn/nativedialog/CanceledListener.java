/* Part of the nativedialog stand-in (see NDialog): called when a cancelable dialog is cancelled. */
package com.gohn.nativedialog;

public interface CanceledListener {
    void onCanceled();
}
