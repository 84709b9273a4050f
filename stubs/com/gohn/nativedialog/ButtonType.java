/* Part of the nativedialog stand-in (see NDialog): which buttons a dialog shows. */
package com.gohn.nativedialog;

public enum ButtonType { NO_BUTTON, ONE_BUTTON, TWO_BUTTON }
