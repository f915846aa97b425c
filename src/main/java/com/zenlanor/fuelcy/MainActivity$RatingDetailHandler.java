/*
 * Turns the server's reply for one station's rating into the rating dialog. On success it clears
 * the three bars and fills them from "rating1" to "rating3" when the body has them. It then wires
 * send, delete and cancel listeners that share this handler and the builder, sets the hint text
 * and header image, and shows the dialog.
 */
package com.zenlanor.fuelcy;

import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import es.dmoral.toasty.Toasty;

import org.json.JSONObject;

class MainActivity$RatingDetailHandler extends AsyncHttpResponseHandler
{

    final MainActivity activity;
    final String hint;
    final String imageSuffix;
    /**
     * Passed to submitRating by the send listener and by the yes-to-delete listener.
     */
    final String stationId;

    MainActivity$RatingDetailHandler(MainActivity mainactivity, String s, String s1, String s2)
    {
        super();
        activity = mainactivity;
        stationId = s;
        hint = s1;
        imageSuffix = s2;
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
    {
        // The progress bar hides once the request has finished, whether it failed or succeeded.
        activity.progressBar.setVisibility(View.GONE);
        Toasty.error(activity.getApplicationContext(), activity.getText(R.string.rating_delete_error), Toast.LENGTH_LONG, true).show();
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
    {
        activity.progressBar.setVisibility(View.GONE);
        // new String(byte[]) decodes with the platform default charset.
        String s = new String(responseBody);
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(activity);
        // Zeroing first means a reply without a rating shows empty bars rather than values left
        // from the previous station.
        activity.ratingBarOne.setRating(0.0F);
        activity.ratingBarTwo.setRating(0.0F);
        activity.ratingBarThree.setRating(0.0F);
        // Prefill the bars with an existing rating; without one, deleting is not offered
        try
        {
            JSONObject jsonobject = new JSONObject(s);
            activity.ratingBarOne.setRating(Float.parseFloat(jsonobject.getString("rating1")));
            activity.ratingBarTwo.setRating(Float.parseFloat(jsonobject.getString("rating2")));
            activity.ratingBarThree.setRating(Float.parseFloat(jsonobject.getString("rating3")));
            // ratingExists here marks that an existing rating was found, and it gates the delete
            // confirmation.
            activity.ratingExists = true;
        }
        catch (Exception exception)
        {
            // Reached on a non-JSON body, a missing key or a non-numeric value; bars parsed before
            // the failure keep their values.
            activity.ratingExists = false;
        }
        // mapOverlay becomes the dialog content, which is why every exit path detaches it before
        // the view is reused.
        builder.setView(activity.mapOverlay).setOnCancelListener(new MainActivity$RatingDetailHandler$DialogCancelListener(this)).setPositiveButton(R.string.send, new MainActivity$RatingDetailHandler$SendClickListener(this, builder)).setNeutralButton(R.string.delete, new MainActivity$RatingDetailHandler$DeleteClickListener(this, builder)).setNegativeButton(R.string.cancel, new MainActivity$RatingDetailHandler$CancelClickListener(this));
        Dialog dialog = builder.create();
        activity.extraStationsHint.setText(hint);
        activity.extraStationsHint.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        // -1 repeats the marquee endlessly; setSelected(true) is what makes a single-line marquee
        // start scrolling.
        activity.extraStationsHint.setMarqueeRepeatLimit(-1);
        activity.extraStationsHint.setSingleLine(true);
        activity.extraStationsHint.setSelected(true);
        // Looks up the drawable named "l" followed by imageSuffix in the app package, so suffix
        // "3" gives "l3"; getIdentifier returns 0 when no such drawable exists.
        activity.headerImage.setImageResource(activity.getResources().getIdentifier((new StringBuilder()).append("com.zenlanor.fuelcy:drawable/l").append(imageSuffix).toString(), null, null));
        dialog.show();
    }
}
