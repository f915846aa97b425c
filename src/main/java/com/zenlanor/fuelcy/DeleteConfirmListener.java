/*
 * Yes in the delete confirmation. It detaches the shared ratingView from the closed rating dialog,
 * closes the confirmation and has submitRating delete the rating for the handler's guid; the zeros
 * are not sent.
 */
package com.zenlanor.fuelcy;

import android.content.DialogInterface;
import android.view.ViewGroup;

class DeleteConfirmListener implements DialogInterface.OnClickListener {
    final DeleteButtonListener deleteListener;

    DeleteConfirmListener(DeleteButtonListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ((ViewGroup) deleteListener.handler.activity.ratingView.getParent()).removeView(deleteListener.handler.activity.ratingView);
        dialog.dismiss();
        deleteListener.handler.activity.submitRating(deleteListener.handler.guid, "delete", 0, 0, 0);
    }
}
