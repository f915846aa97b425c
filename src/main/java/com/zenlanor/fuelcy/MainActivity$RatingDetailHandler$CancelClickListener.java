/*
 * Cancel button of the rating dialog; calling cancel() rather than dismiss() makes the dialog's
 * cancel listener run, which detaches the shared mapOverlay view.
 */
package com.zenlanor.fuelcy;

import android.content.DialogInterface;

class MainActivity$RatingDetailHandler$CancelClickListener implements DialogInterface.OnClickListener
{
    final MainActivity$RatingDetailHandler this$0;
    
    MainActivity$RatingDetailHandler$CancelClickListener(MainActivity$RatingDetailHandler ratingdetailhandler)
    {
        super();
        this$0 = ratingdetailhandler;
    }

    @Override
    public void onClick(DialogInterface dialoginterface, int j)
    {
        dialoginterface.cancel();
    }
}
