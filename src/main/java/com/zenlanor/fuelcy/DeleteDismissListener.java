/*
 * Runs when the delete confirmation is cancelled, by back or by the no button's cancel(). It
 * detaches the shared rating layout and reopens the rating dialog for further editing.
 */
package com.zenlanor.fuelcy;

import android.content.DialogInterface;
import android.view.ViewGroup;

class DeleteDismissListener implements DialogInterface.OnCancelListener {
    final DeleteClickListener deleteClick;

    DeleteDismissListener(DeleteClickListener deleteHandler) {
        this.deleteClick = deleteHandler;
    }

    @Override
    public void onCancel(DialogInterface dialog) {

        // Remove rating layout group
        ((ViewGroup)deleteClick.handler.activity.ratingLayout.getParent()).removeView(deleteClick.handler.activity.ratingLayout);

        deleteClick.builder.show();

    }
}
