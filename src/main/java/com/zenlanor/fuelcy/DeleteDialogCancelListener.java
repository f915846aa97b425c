/*
 * Runs when the delete confirmation is cancelled, by No or by back. It detaches ratingView from
 * the earlier rating dialog and reopens the form from the saved builder, keeping the bar values.
 */
package com.zenlanor.fuelcy;

import android.content.DialogInterface;
import android.view.ViewGroup;

class DeleteDialogCancelListener implements DialogInterface.OnCancelListener {
    final DeleteButtonListener deleteListener;

    DeleteDialogCancelListener(DeleteButtonListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        ((ViewGroup) deleteListener.handler.activity.ratingView.getParent()).removeView(deleteListener.handler.activity.ratingView);
        deleteListener.builder.show();
    }
}
