/*
 * Landing screen with two buttons; each one starts its screen and then finishes this one, so this
 * screen no longer sits under the new one on the back stack.
 */
package com.torrolin.locationtracker;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Start screen for a signed-out user: one button opens LoginActivity, the other SignupActivity.
 */
public class LoSI_page extends AppCompatActivity {
    Button loginbtn, signupbtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lo_si_page);
        loginbtn = findViewById(R.id.LoSI_loginbtn);
        signupbtn = findViewById(R.id.LoSI_signupbtn);

        loginbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), LoginActivity.class));
                // LoginActivity's back arrow does not return to this instance; it starts a fresh
                // LoSI_page, because this one is gone after finish().
                finish();
            }
        });

        signupbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), SignupActivity.class));
                finish();
            }
        });
    }
}
