/* Part of the nativedialog stand-in (see NDialog): the positive button passes 1, the negative 2. */
package com.gohn.nativedialog;

public interface ButtonClickListener {
    void onClick(int button);
}
