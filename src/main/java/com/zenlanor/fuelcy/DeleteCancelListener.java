/*
 * No button in the delete confirmation. cancel fires DeleteDialogCancelListener, which detaches
 * ratingView and reopens the rating form.
 */
package com.zenlanor.fuelcy;

import android.content.DialogInterface;

class DeleteCancelListener implements DialogInterface.OnClickListener {
    final DeleteButtonListener deleteListener;

    DeleteCancelListener(DeleteButtonListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
