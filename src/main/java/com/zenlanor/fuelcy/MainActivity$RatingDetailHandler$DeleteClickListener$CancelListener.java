/*
 * Returns from a cancelled delete confirmation to the rating dialog. mapOverlay is removed from
 * its parent first because builder.show() makes a new dialog holding that same view, and a view
 * can have only one parent.
 */
package com.zenlanor.fuelcy;

import android.content.DialogInterface;
import android.view.ViewGroup;

class MainActivity$RatingDetailHandler$DeleteClickListener$CancelListener
    implements android.content.DialogInterface.OnCancelListener
{

    final MainActivity$RatingDetailHandler$DeleteClickListener this$1;

    MainActivity$RatingDetailHandler$DeleteClickListener$CancelListener(MainActivity$RatingDetailHandler$DeleteClickListener b1)
    {
        super();
        this$1 = b1;
    }

    @Override
    public void onCancel(DialogInterface dialoginterface)
    {
        ((ViewGroup)this$1.this$0.activity.mapOverlay.getParent()).removeView(this$1.this$0.activity.mapOverlay);
        this$1.builder.show();
    }
}
