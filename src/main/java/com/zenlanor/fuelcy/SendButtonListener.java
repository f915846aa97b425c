/*
 * Send button of the rating dialog. If any bar is below one star, it reopens the form with the
 * values kept; otherwise it passes the three bar values to submitRating as a send.
 */
package com.zenlanor.fuelcy;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.Toast;

import es.dmoral.toasty.Toasty;

class SendButtonListener implements DialogInterface.OnClickListener {
    final RatingFetchHandler handler;
    final AlertDialog.Builder builder;

    SendButtonListener(RatingFetchHandler handler, AlertDialog.Builder builder) {
        this.handler = handler;
        this.builder = builder;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // every category needs at least one star
        if (handler.activity.ratingBar1.getRating() < 1 || handler.activity.ratingBar2.getRating() < 1 || handler.activity.ratingBar3.getRating() < 1) {
            ((ViewGroup) handler.activity.ratingView.getParent()).removeView(handler.activity.ratingView);
            // builder.show creates a new dialog that adds ratingView again, which is why it was
            // detached just above. Bars of 4, 0.5 and 3 land here, because 0.5 is below 1.
            builder.show();
            Toasty.error(handler.activity.getApplicationContext(), handler.activity.getText(R.string.rating_stars_error), Toast.LENGTH_LONG, true).show();
        } else {
            ((ViewGroup) handler.activity.ratingView.getParent()).removeView(handler.activity.ratingView);
            // The values are read after dismissing; the bars still hold them because they belong
            // to ratingView, not to the dialog.
            dialog.dismiss();
            handler.activity.submitRating(
                    handler.guid,
                    "send",
                    handler.activity.ratingBar1.getRating(),
                    handler.activity.ratingBar2.getRating(),
                    handler.activity.ratingBar3.getRating());
        }
    }
}
