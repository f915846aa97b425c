/*
 * "No" button of the delete confirmation; cancel() fires that dialog's cancel listener, which
 * reopens the rating dialog, so declining leads back to the rating form.
 */
package com.zenlanor.fuelcy;

import android.content.DialogInterface;

class MainActivity$RatingDetailHandler$DeleteClickListener$NoClickListener
    implements android.content.DialogInterface.OnClickListener
{

    final MainActivity$RatingDetailHandler$DeleteClickListener this$1;

    MainActivity$RatingDetailHandler$DeleteClickListener$NoClickListener(MainActivity$RatingDetailHandler$DeleteClickListener b1)
    {
        super();
        this$1 = b1;
    }

    @Override
    public void onClick(DialogInterface dialoginterface, int i1)
    {
        dialoginterface.cancel();
    }
}
