/*
 * Handles the rating dialog's delete button. When the station already has a rating from this
 * device, it asks for confirmation. Otherwise it reopens the rating dialog and shows an error
 * toast. Each listener of the confirmation dialog receives this object, which gives it the handler
 * and the original builder.
 */
package com.zenlanor.fuelcy;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.Toast;

import es.dmoral.toasty.Toasty;

class DeleteClickListener implements DialogInterface.OnClickListener {
    final RatingEditHandler handler;
    /**
     * Builder of the rating dialog, kept so the same dialog can be shown again.
     */
    final AlertDialog.Builder builder;

    DeleteClickListener(RatingEditHandler activity, AlertDialog.Builder builder) {
        handler = activity;
        this.builder = builder;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {

        // isUpdate was set by RatingEditHandler when the lookup returned an existing rating.
        if (handler.activity.isUpdate) {

            AlertDialog.Builder builder = new AlertDialog.Builder(
                    handler.activity);

            builder.setTitle(R.string.rating_delete_title)
                    .setIcon(R.drawable.ic_action_error)
                    .setMessage(R.string.rating_delete_notice)
                    .setOnCancelListener(new DeleteDismissListener(this))
                    .setPositiveButton(R.string.yes, new DeleteConfirmClickListener(this))
                    .setNegativeButton(R.string.no, new DeleteCancelClickListener(this));

            builder.create().show();

        } else {

            // There is no rating; ask to rate
            ((ViewGroup)handler.activity.ratingLayout.getParent()).removeView(handler.activity.ratingLayout);
            // The button press already dismissed the rating dialog. The layout was detached above
            // because show() sets it as the view of a new dialog, and a view may have only one
            // parent.
            builder.show();

            Toasty.error(handler.activity.getApplicationContext(),
                    handler.activity.getText(R.string.rating_delete_button_error),
                    Toast.LENGTH_LONG,
                    true).show();

        }
    }
}
