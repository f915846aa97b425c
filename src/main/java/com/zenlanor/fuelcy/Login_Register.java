/*
 * Displays the activity_login__register layout and attaches no behaviour of its own.
 */
package com.zenlanor.fuelcy;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class Login_Register extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login__register);
    }

}
