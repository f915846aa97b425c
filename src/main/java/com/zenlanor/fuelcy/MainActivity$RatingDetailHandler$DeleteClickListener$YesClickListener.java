/*
 * "Yes" button of the delete confirmation: detaches mapOverlay, closes the dialog and submits a
 * "delete" action for the handler's station with all three ratings as zero.
 */
package com.zenlanor.fuelcy;

import android.content.DialogInterface;
import android.view.ViewGroup;

class MainActivity$RatingDetailHandler$DeleteClickListener$YesClickListener
    implements android.content.DialogInterface.OnClickListener
{

    final MainActivity$RatingDetailHandler$DeleteClickListener this$1;

    MainActivity$RatingDetailHandler$DeleteClickListener$YesClickListener(MainActivity$RatingDetailHandler$DeleteClickListener b1)
    {
        super();
        this$1 = b1;
    }

    @Override
    public void onClick(DialogInterface dialoginterface, int i1)
    {
        ((ViewGroup)this$1.this$0.activity.mapOverlay.getParent()).removeView(this$1.this$0.activity.mapOverlay);
        // Uses dismiss() and not cancel(), so the cancel listener does not reopen the rating
        // dialog.
        dialoginterface.dismiss();
        this$1.this$0.activity.submitRating(this$1.this$0.stationId, "delete", 0.0F, 0.0F, 0.0F);
    }
}
