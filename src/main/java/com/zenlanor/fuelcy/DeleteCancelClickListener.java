/*
 * Handles "no" on the delete confirmation; cancel() fires that dialog's cancel listener, which
 * reopens the rating dialog from its saved builder.
 */
package com.zenlanor.fuelcy;

import android.content.DialogInterface;

class DeleteCancelClickListener implements DialogInterface.OnClickListener {
    final DeleteClickListener deleteClick;

    DeleteCancelClickListener(DeleteClickListener deleteHandler) {
        this.deleteClick = deleteHandler;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {

        dialog.cancel();

    }
}
