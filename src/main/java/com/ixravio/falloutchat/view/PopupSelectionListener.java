/*
 * Told by APXPopup which button of the special character popup the finger was lifted on.
 */
package com.ixravio.falloutchat.view;

import android.view.View;

public interface PopupSelectionListener {

    void postSelection(View view);
}
