/*
 * Displays a FAQ screen where three buttons each open a dialog holding one string resource and a
 * close button. No other state or navigation is involved.
 */
package com.zenlanor.fuelcy;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

public class FaqActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq);

        // All three buttons must exist in activity_faq; a null from findViewById would make
        // setOnClickListener throw.
        Button faq5 = (Button) findViewById(R.id.faq5);
        Button faq7 = (Button) findViewById(R.id.faq7);
        Button faq9 = (Button) findViewById(R.id.faq9);

        // Each click builds a fresh dialog, so pressing again after closing shows it anew.
        // setCancelable(false) means the back key and outside taps do not close it; only the close
        // button does.
        faq5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(FaqActivity.this);
                builder.setMessage(R.string.faq5_text)
                        .setCancelable(false)
                        .setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

                AlertDialog alert = builder.create();

                alert.show();
            }
        });

        faq7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(FaqActivity.this);
                builder.setMessage(R.string.faq7_text)
                        .setCancelable(false)
                        .setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

                AlertDialog alert = builder.create();

                alert.show();
            }
        });

        // Unlike the other two, this button shows the wrong_price_summary text rather than a
        // faq-numbered string.
        faq9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(FaqActivity.this);
                builder.setMessage(R.string.wrong_price_summary)
                        .setCancelable(false)
                        .setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

                AlertDialog alert = builder.create();

                alert.show();
            }
        });
    }
}
