/*
 * Runs when the rating dialog is cancelled, through the back key or its cancel button, and removes
 * the shared mapOverlay from its parent so the next dialog can host it again.
 */
package com.zenlanor.fuelcy;

import android.content.DialogInterface;
import android.view.ViewGroup;

class MainActivity$RatingDetailHandler$DialogCancelListener
    implements android.content.DialogInterface.OnCancelListener
{

    final MainActivity$RatingDetailHandler this$0;

    MainActivity$RatingDetailHandler$DialogCancelListener(MainActivity$RatingDetailHandler ratingdetailhandler)
    {
        super();
        this$0 = ratingdetailhandler;
    }

    @Override
    public void onCancel(DialogInterface dialoginterface)
    {
        ((ViewGroup)this$0.activity.mapOverlay.getParent()).removeView(this$0.activity.mapOverlay);
    }
}
