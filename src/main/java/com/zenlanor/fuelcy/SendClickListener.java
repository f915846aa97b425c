/*
 * Handles the rating dialog's send button. All three bars must hold at least one star. Otherwise
 * the dialog is reopened from its builder with an error toast. Valid ratings are submitted as a
 * new rating or as an update, depending on activity.isUpdate.
 */
package com.zenlanor.fuelcy;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.Toast;

import es.dmoral.toasty.Toasty;

class SendClickListener implements DialogInterface.OnClickListener {
    final RatingEditHandler handler;
    final AlertDialog.Builder builder;

    SendClickListener(RatingEditHandler activity, AlertDialog.Builder builder) {
        handler = activity;
        this.builder = builder;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {

        // Any bar below 1, such as the 0 left by RatingEditHandler's reset or a half star, fails
        // the check; e.g. bars 4, 0 and 5 reopen the dialog.
        if (handler.activity.ratingBar1.getRating() < 1 ||
                handler.activity.ratingBar2.getRating() < 1 ||
                handler.activity.ratingBar3.getRating() < 1) {

            ((ViewGroup)handler.activity.ratingLayout.getParent()).removeView(handler.activity.ratingLayout);
            builder.show();

            Toasty.error(handler.activity.getApplicationContext(),
                    handler.activity.getText(R.string.rating_stars_error),
                    Toast.LENGTH_LONG,
                    true).show();

        } else {

            ((ViewGroup)handler.activity.ratingLayout.getParent()).removeView(handler.activity.ratingLayout);

            dialog.dismiss();
            // The float values go straight into the request, e.g. 4.0, 3.5 and 5.0.
            handler.activity.submitRating(handler.guid,
                                          "send",
                                          handler.activity.ratingBar1.getRating(),
                                          handler.activity.ratingBar2.getRating(),
                                          handler.activity.ratingBar3.getRating());

            }

    }
}
