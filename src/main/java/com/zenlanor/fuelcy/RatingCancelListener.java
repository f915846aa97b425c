/*
 * Cancel button of the rating dialog. Calling cancel fires RatingDialogCancelListener, which
 * detaches the shared ratingView.
 */
package com.zenlanor.fuelcy;

import android.content.DialogInterface;

class RatingCancelListener implements DialogInterface.OnClickListener {
    final RatingFetchHandler handler;

    RatingCancelListener(RatingFetchHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
