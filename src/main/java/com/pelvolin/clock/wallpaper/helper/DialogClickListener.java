/*
 * Callback that dialogs use to report which button view was clicked.
 */
package com.pelvolin.clock.wallpaper.helper;

import android.view.View;

/**
 * Interface callback dialog.
 */
public interface DialogClickListener {
    void onDialogButtonClick(View btn);
}
