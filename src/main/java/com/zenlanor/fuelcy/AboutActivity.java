/*
 * Builds an About screen in code rather than from a layout. Two link elements are prepared, each
 * with a string resource, the same link drawable and a view intent for an external profile page.
 * Both are then handed to a chained builder whose final call create() yields the View set as content.
 * The header text gets a short suffix derived from the device's ANDROID_ID.
 */
package com.zenlanor.fuelcy;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import mehdi.sakout.aboutpage.AboutPage;
import mehdi.sakout.aboutpage.Element;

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
        Element myElement0 = new Element();
        myElement0.setTitle(getString(R.string.ntemos_page));
        int idn0 = R.drawable.about_icon_link;
        myElement0.setIconDrawable(idn0);
        myElement0.setIntent(firstProfileIntent);

        //Android ID
        String android_id = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);

        Element myElement1 = new Element();
        myElement1.setTitle(getString(R.string.kokkoras_page));
        int idn1 = R.drawable.about_icon_link;
        myElement1.setIconDrawable(idn1);
        myElement1.setIntent(secondProfileIntent);

        //Build About page
        View aboutPage = new AboutPage(this)
                .isRTL(false)
                .setImage(R.drawable.about_logo)
                .setDescription(getString(R.string.about) + " " + new StringBuilder(android_id.substring(android_id.length() - 6)).reverse())
                .addPlayStore("com.zenlanor.fuelcy")
                .addTwitter("sample_account")
                .addFacebook("samplepage")
                .addInstagram("samplepage")
                .addEmail("info@mail.example")
                .addWebsite("https://www.site.example/")
                .addItem(myElement0)
                .addItem(myElement1)
                .create();
        // The header passed to setDescription() is the about string, a space, and the last six characters of
        // ANDROID_ID reversed; for example, an id ending in "4f9a2c" gives "c2a9f4". An id shorter
        // than six characters would make substring throw before the page is built.
        setContentView(aboutPage);
    }
}
