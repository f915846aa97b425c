/*
 * Builds an About screen in code rather than from a layout. Two link elements are prepared, each
 * with a string resource, the same link drawable and a view intent for an external profile page.
 * Both are then handed to a chained builder whose final call o() yields the View set as content.
 * The header text gets a short suffix derived from the device's ANDROID_ID.
 */
package com.zenlanor.fuelcy;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

public class AboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The intents are only stored on the elements below; this method never starts either one
        // itself.
        Intent firstProfileIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://gr.linkedin.com/in/sample-developer"));
        Intent secondProfileIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.researchgate.net/profile/Sample_Researcher"));

        c_2_placeholder:
        {
        }
        w3.c_2 myElement0 = new w3.c_2();
        myElement0.l(getString(R.string.ntemos_page));
        int idn0 = R.drawable.about_icon_link;
        myElement0.i(idn0);
        myElement0.k(firstProfileIntent);

        //Android ID
        String android_id = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);

        w3.c_2 myElement1 = new w3.c_2();
        myElement1.l(getString(R.string.kokkoras_page));
        int idn1 = R.drawable.about_icon_link;
        myElement1.i(idn1);
        myElement1.k(secondProfileIntent);

        //Build About page
        View aboutPage = new w3.a_2(this)
                .r(false)
                .t(R.drawable.about_logo)
                .s(getString(R.string.about) + " " + new StringBuilder(android_id.substring(android_id.length() - 6)).reverse())
                .i("com.zenlanor.fuelcy")
                .d("sample_account")
                .k("samplepage")
                .f("samplepage")
                .b("info@mail.example")
                .m("https://www.site.example/")
                .h(myElement0)
                .h(myElement1)
                .o();
        // The header passed to s() is the about string, a space, and the last six characters of
        // ANDROID_ID reversed; for example, an id ending in "4f9a2c" gives "c2a9f4". An id shorter
        // than six characters would make substring throw before the page is built.
        setContentView(aboutPage);
    }
}
