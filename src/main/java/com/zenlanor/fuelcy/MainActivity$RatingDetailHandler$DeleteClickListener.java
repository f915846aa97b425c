/*
 * Shows either a yes/no confirmation or an error toast with the rating dialog restored. The
 * confirmation's three listeners each get this object to reach the handler, the activity and the
 * builder. Both paths run after the button press has already closed the rating dialog.
 */
package com.zenlanor.fuelcy;

import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.Toast;

import es.dmoral.toasty.Toasty;

/**
 * Neutral button of the rating dialog. Deleting is only confirmed when ratingExists is true, which
 * the handler sets only after parsing an existing rating.
 */
class MainActivity$RatingDetailHandler$DeleteClickListener
    implements android.content.DialogInterface.OnClickListener
{

    final MainActivity$RatingDetailHandler this$0;
    /**
     * Builder of the rating dialog; calling show() on it again builds a fresh dialog with the same
     * view and listeners.
     */
    final android.app.AlertDialog.Builder builder;

    MainActivity$RatingDetailHandler$DeleteClickListener(MainActivity$RatingDetailHandler ratingdetailhandler, android.app.AlertDialog.Builder builder1)
    {
        super();
        this$0 = ratingdetailhandler;
        builder = builder1;
    }

    @Override
    public void onClick(DialogInterface dialoginterface, int i1)
    {
        if (this$0.activity.ratingExists)
        {
            // The confirmation is its own dialog; the rating dialog comes back only if this one is
            // cancelled or answered no.
            android.app.AlertDialog.Builder builder1 = new android.app.AlertDialog.Builder(this$0.activity);
            builder1.setTitle(R.string.rating_delete_title).setIcon(R.drawable.ic_action_error).setMessage(R.string.rating_delete_notice).setOnCancelListener(new MainActivity$RatingDetailHandler$DeleteClickListener$CancelListener(this)).setPositiveButton(R.string.yes, new MainActivity$RatingDetailHandler$DeleteClickListener$YesClickListener(this)).setNegativeButton(R.string.no, new MainActivity$RatingDetailHandler$DeleteClickListener$NoClickListener(this));
            builder1.create().show();
            return;
        } else
        {
            ((ViewGroup)this$0.activity.mapOverlay.getParent()).removeView(this$0.activity.mapOverlay);
            // The overlay is detached before show() because the new dialog adds it as its content
            // again.
            builder.show();
            Toasty.error(this$0.activity.getApplicationContext(), this$0.activity.getText(R.string.rating_delete_button_error), Toast.LENGTH_LONG, true).show();
            return;
        }
    }
}
