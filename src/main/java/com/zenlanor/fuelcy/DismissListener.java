/*
 * Runs when the rating dialog is cancelled, including through the cancel button's cancel(). It
 * detaches the shared rating layout so the next rating dialog can use it again.
 */
package com.zenlanor.fuelcy;

import android.content.DialogInterface;
import android.view.ViewGroup;

class DismissListener implements DialogInterface.OnCancelListener {
    final RatingEditHandler handler;

    DismissListener(RatingEditHandler activity) {
        handler = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog){

        // Remove rating layout group
        ((ViewGroup)handler.activity.ratingLayout.getParent()).removeView(handler.activity.ratingLayout);

    }
}
