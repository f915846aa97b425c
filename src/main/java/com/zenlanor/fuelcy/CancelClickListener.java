/*
 * Negative button of the rating dialog; cancel() fires that dialog's cancel listener, which
 * detaches the shared rating layout.
 */
package com.zenlanor.fuelcy;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {
    final RatingEditHandler handler;

    CancelClickListener(RatingEditHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        dialog.cancel();

    }
}
