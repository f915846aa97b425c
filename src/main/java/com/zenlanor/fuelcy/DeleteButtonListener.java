/*
 * Handles Delete in the rating dialog. With an earlier rating it asks for confirmation, and that
 * dialog's listeners either submit the delete or reopen the form. Without one it reopens the form
 * from the saved builder and shows an error text.
 */
package com.zenlanor.fuelcy;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.Toast;

import es.dmoral.toasty.Toasty;

class DeleteButtonListener implements DialogInterface.OnClickListener {
    final RatingFetchHandler handler;
    final AlertDialog.Builder builder;

    DeleteButtonListener(RatingFetchHandler handler, AlertDialog.Builder builder) {
        this.handler = handler;
        this.builder = builder;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (handler.activity.ratingExists) {
            AlertDialog.Builder confirmBuilder = new AlertDialog.Builder(handler.activity);
            confirmBuilder.setTitle(R.string.rating_delete_title)
                    .setIcon(R.drawable.ic_action_error)
                    .setMessage(R.string.rating_delete_notice)
                    .setOnCancelListener(new DeleteDialogCancelListener(this))
                    .setPositiveButton(R.string.yes,
                            new DeleteConfirmListener(this))
                    .setNegativeButton(R.string.no,
                            new DeleteCancelListener(this));
            AlertDialog confirmAlert = confirmBuilder.create();
            confirmAlert.show();
        } else {
            ((ViewGroup) handler.activity.ratingView.getParent()).removeView(handler.activity.ratingView);
            builder.show();
            Toasty.error(handler.activity.getApplicationContext(), handler.activity.getText(R.string.rating_delete_button_error), Toast.LENGTH_LONG, true).show();
        }
    }
}
