/*
 * Runs when the rating dialog is cancelled, by its Cancel button or by back. It detaches the
 * shared ratingView so that the next rating dialog can add it.
 */
package com.zenlanor.fuelcy;

import android.content.DialogInterface;
import android.view.ViewGroup;

class RatingDialogCancelListener implements DialogInterface.OnCancelListener {
    final RatingFetchHandler handler;

    RatingDialogCancelListener(RatingFetchHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        ((ViewGroup) handler.activity.ratingView.getParent()).removeView(handler.activity.ratingView);
    }
}
