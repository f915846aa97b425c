/*
 * Handles the response to the rating request from showRatingDialog and opens the rating dialog.
 * The onSuccess callback loads any earlier rating from the JSON body into the activity's three
 * shared bars and records in ratingExists whether one was read. It then builds a dialog around the
 * shared ratingView with Send, Delete and Cancel listeners, and those listeners keep this handler
 * to reach the activity and guid. The onFailure callback only hides the progress bar and shows an
 * error text.
 */
package com.zenlanor.fuelcy;

import android.app.AlertDialog;
import android.app.Dialog;
import android.text.TextUtils;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import es.dmoral.toasty.Toasty;
import org.json.JSONObject;

class RatingFetchHandler extends AsyncHttpResponseHandler {
    /**
     * Values captured when the request starts. guid goes to submitRating, name to the dialog
     * header, and brandId chooses the logo.
     */
    final stationList activity;
    final String guid;
    final String name;
    final String brandId;

    RatingFetchHandler(stationList activity, String guid, String name, String brandId) {
        this.activity = activity;
        this.guid = guid;
        this.name = name;
        this.brandId = brandId;
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        activity.progressBar.setVisibility(ProgressBar.GONE);
        Toasty.error(activity.getApplicationContext(), activity.getText(R.string.rating_delete_error), Toast.LENGTH_LONG, true).show();
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        activity.progressBar.setVisibility(ProgressBar.GONE);
        String ratings = new String(responseBody);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // The bars are zeroed first, so a missing or unreadable rating opens an empty form, not
        // the previous station's values. A body that fails partway keeps the bars set before the
        // failure, while ratingExists is false.
        activity.ratingBar1.setRating(0);
        activity.ratingBar2.setRating(0);
        activity.ratingBar3.setRating(0);
        // an earlier rating of this device is loaded into the bars
        try {
            JSONObject info = new JSONObject(ratings);
            (activity.ratingBar1).setRating(Float.parseFloat(info.getString("rating1")));
            (activity.ratingBar2).setRating(Float.parseFloat(info.getString("rating2")));
            (activity.ratingBar3).setRating(Float.parseFloat(info.getString("rating3")));
            activity.ratingExists = true;
        } catch (Exception jsonException) {
            activity.ratingExists = false;
        }
        // The builder is also handed to the Send and Delete listeners, which call show on it again
        // to reopen the form with the same bars.
        builder.setView(activity.ratingView)
                .setOnCancelListener(new RatingDialogCancelListener(this))
                .setPositiveButton(R.string.send, new SendButtonListener(this, builder))
                .setNeutralButton(R.string.delete, new DeleteButtonListener(this, builder))
                .setNegativeButton(R.string.cancel, new RatingCancelListener(this));
        Dialog infoAlert = builder.create();
        activity.ratingOwnerView.setText(name);
        activity.ratingOwnerView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        activity.ratingOwnerView.setMarqueeRepeatLimit(-1);
        activity.ratingOwnerView.setSingleLine(true);
        activity.ratingOwnerView.setSelected(true);
        // The logo drawable is named "l" plus brandId; getIdentifier returns 0 when it does not
        // exist, so the dialog falls back to l0.
        int resourceId = activity.getResources().getIdentifier("com.zenlanor.fuelcy:drawable/l" + brandId, null, null);
        if (resourceId == 0)
            resourceId = activity.getResources().getIdentifier("com.zenlanor.fuelcy:drawable/l0", null, null);
        activity.ratingLogo.setImageResource(resourceId);
        infoAlert.show();
    }
}
