/*
 * Takes the server's answer for one station's existing rating and builds the rating dialog around
 * the activity's single shared rating layout. It presets the three bars from the answer and
 * records in activity.isUpdate whether a rating existed. It then wires the dialog's buttons to
 * listeners that receive this handler, for the station GUID, and the builder, so they can reopen
 * the dialog.
 */
package com.zenlanor.fuelcy;

import android.app.AlertDialog;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import es.dmoral.toasty.Toasty;
import org.json.JSONObject;

/**
 * Response handler for the existing-rating lookup; onFailure is the failure callback and onSuccess
 * the success one, which opens the rating dialog.
 */
class RatingEditHandler extends AsyncHttpResponseHandler {
    final RatingList activity;
    final String guid;
    final String title;
    final String logoCode;

    RatingEditHandler(RatingList activity, String sGUID, String sOwner, String logoID) {
        this.activity = activity;
        this.guid = sGUID;
        this.title = sOwner;
        this.logoCode = logoID;
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {

        activity.progressBar.setVisibility(View.GONE);

        Toasty.error(activity.getApplicationContext(),
                activity.getText(R.string.rating_delete_error),
                Toast.LENGTH_LONG,
                true).show();

    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] response) {

        activity.progressBar.setVisibility(View.GONE);

        String responseBody = new String(response);

        AlertDialog.Builder builder = new AlertDialog.Builder(
                activity);

        // Reset first, so ratings from a previously opened station don't linger when this answer
        // holds none.
        activity.ratingBar1.setRating(0);
        activity.ratingBar2.setRating(0);
        activity.ratingBar3.setRating(0);

        try {

            JSONObject data = new JSONObject(responseBody);

            // Each field is a numeric string such as "3.5". A non-object body, a missing key or a
            // non-number throws into the catch, which leaves isUpdate false.
            activity.ratingBar1.setRating(Float.parseFloat(data.getString("rating1")));
            activity.ratingBar2.setRating(Float.parseFloat(data.getString("rating2")));
            activity.ratingBar3.setRating(Float.parseFloat(data.getString("rating3")));

            activity.isUpdate = true;

        } catch (Exception e){

            activity.isUpdate = false;

        }


        // ratingLayout must have no parent here; the listeners below detach it from the previous
        // dialog before it is set again.
        builder.setView(activity.ratingLayout)
                .setOnCancelListener(new DismissListener(this))
                .setPositiveButton(R.string.send, new SendClickListener(this, builder))
                .setNeutralButton(R.string.delete, new DeleteClickListener(this, builder))
                .setNegativeButton(R.string.cancel, new CancelClickListener(this));

        Dialog dialog = builder.create();

        activity.ownerText.setText(title);
        activity.ownerText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        activity.ownerText.setMarqueeRepeatLimit(-1);
        activity.ownerText.setSingleLine(true);
        activity.ownerText.setSelected(true);

        // The full "package:type/name" form needs no other arguments, so both are null.
        // getIdentifier returns 0 when no drawable named l plus the code exists, and then l0 is
        // used.
        int logo = activity.getResources().getIdentifier("com.zenlanor.fuelcy:drawable/l" + logoCode, null, null);
        if (logo == 0) {
            logo = activity.getResources().getIdentifier("com.zenlanor.fuelcy:drawable/l0", null, null);
        }

        activity.logoView.setImageResource(logo);

        dialog.show();

    }

}
