/*
 * Send button of the rating dialog: it submits the three bar values for the handler's station once
 * every bar has at least one star. Otherwise it restores the dialog with an error.
 */
package com.zenlanor.fuelcy;

import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.Toast;

import es.dmoral.toasty.Toasty;

class MainActivity$RatingDetailHandler$SendClickListener
    implements android.content.DialogInterface.OnClickListener
{

    final MainActivity$RatingDetailHandler this$0;
    final android.app.AlertDialog.Builder builder;

    MainActivity$RatingDetailHandler$SendClickListener(MainActivity$RatingDetailHandler ratingdetailhandler, android.app.AlertDialog.Builder builder1)
    {
        super();
        this$0 = ratingdetailhandler;
        builder = builder1;
    }

    @Override
    public void onClick(DialogInterface dialoginterface, int i1)
    {
        // Any bar under 1.0 blocks sending; for example, ratings of 3, 0.5 and 4 fail on the
        // second bar.
        if (this$0.activity.ratingBarOne.getRating() < 1.0F || this$0.activity.ratingBarTwo.getRating() < 1.0F || this$0.activity.ratingBarThree.getRating() < 1.0F)
        {
            ((ViewGroup)this$0.activity.mapOverlay.getParent()).removeView(this$0.activity.mapOverlay);
            // The bars live inside mapOverlay, so the rebuilt dialog shows the values already
            // entered.
            builder.show();
            Toasty.error(this$0.activity.getApplicationContext(), this$0.activity.getText(R.string.rating_stars_error), Toast.LENGTH_LONG, true).show();
            return;
        } else
        {
            ((ViewGroup)this$0.activity.mapOverlay.getParent()).removeView(this$0.activity.mapOverlay);
            // Uses dismiss() rather than cancel(), so the cancel listener does not try to detach
            // the overlay a second time.
            dialoginterface.dismiss();
            this$0.activity.submitRating(this$0.stationId, "send", this$0.activity.ratingBarOne.getRating(), this$0.activity.ratingBarTwo.getRating(), this$0.activity.ratingBarThree.getRating());
            return;
        }
    }
}
