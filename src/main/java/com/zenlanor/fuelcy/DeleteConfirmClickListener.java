/*
 * Confirms the delete: it detaches the shared rating layout, then requests the delete with zero
 * ratings, which the delete request never sends.
 */
package com.zenlanor.fuelcy;

import android.content.DialogInterface;
import android.view.ViewGroup;

class DeleteConfirmClickListener implements DialogInterface.OnClickListener {
    final DeleteClickListener deleteClick;

    DeleteConfirmClickListener(DeleteClickListener deleteHandler) {
        this.deleteClick = deleteHandler;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {

        ((ViewGroup)deleteClick.handler.activity.ratingLayout.getParent()).removeView(deleteClick.handler.activity.ratingLayout);

        // dismiss() does not fire the cancel listener, so the layout is detached above rather than
        // by DeleteDismissListener.
        dialog.dismiss();
        deleteClick.handler.activity.submitRating(deleteClick.handler.guid,
                                                  "delete",
                                                  0, 0, 0);

    }
}
