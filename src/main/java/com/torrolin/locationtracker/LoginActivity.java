/*
 * Checks the email and password in a fixed order, then hands the pair to Firebase Auth, showing a
 * spinner in place of the button while the request runs. The error row is three views: the text,
 * its layout and the warning icon. showError shows all three together, and they are hidden
 * together before each attempt. The back arrow and the forgot link replace this screen by starting
 * LoSI_page or ForgotPassword and finishing this one.
 */
package com.torrolin.locationtracker;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.github.ybq.android.spinkit.style.Circle;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;

/**
 * Log-in screen. It validates the form and signs in with Firebase Auth; success opens
 * MapsActivity, failure shows in the error row.
 */
public class LoginActivity extends AppCompatActivity {
    EditText email, password;
    Button loginbtn;
    TextView errorTxt, forgottxt;
    /**
     * errorTxt, errorlyt and attention are always shown and hidden as a group, so change all three
     * together.
     */
    LinearLayout errorlyt;
    ImageView backbtn, attention;
    ProgressBar progressBar;
    FirebaseAuth mAuth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        email = findViewById(R.id.L_email);
        password = findViewById(R.id.L_password);
        loginbtn = findViewById(R.id.L_loginbtn);
        errorTxt = findViewById(R.id.L_Errortxt);
        errorlyt = findViewById(R.id.L_errorlyt);
        attention = findViewById(R.id.L_attention);
        forgottxt = findViewById(R.id.forgottxt);
        backbtn = findViewById(R.id.backbtn1);
        progressBar = findViewById(R.id.L_spin_kit);
        progressBar.setIndeterminateDrawable(new Circle());
        mAuth = FirebaseAuth.getInstance();

        // The error row and spinner start hidden whatever visibility the layout gives them.
        errorTxt.setVisibility(View.GONE);
        errorlyt.setVisibility(View.GONE);
        attention.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);

        backbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), LoSI_page.class));
                finish();
            }
        });

        forgottxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), ForgotPassword.class));
                finish();
            }
        });

        loginbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String emailString = email.getText().toString().trim();
                String passwordString = password.getText().toString();
                // The first failing check wins and shows the only message. For example, "lee@"
                // with any password stops at the pattern check with "Please enter valid email
                // address", and Auth is never called.
                if (TextUtils.isEmpty(emailString)) {
                    showError("Email Mandatory");
                    email.requestFocus();
                } else if (!Patterns.EMAIL_ADDRESS.matcher(emailString).matches()) {
                    showError("Please enter valid email address");
                    email.requestFocus();
                } else if (TextUtils.isEmpty(passwordString)) {
                    showError("Password Mandatory");
                    password.requestFocus();
                } else {
                    // Any message from an earlier attempt is cleared before the new request
                    // starts.
                    errorTxt.setVisibility(View.GONE);
                    errorlyt.setVisibility(View.GONE);
                    attention.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                    // A GONE button cannot be clicked, so a second sign-in cannot start while this
                    // one is pending.
                    loginbtn.setVisibility(View.GONE);
                    mAuth.signInWithEmailAndPassword(emailString, passwordString).addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                        @Override
                        public void onComplete(@NonNull Task<AuthResult> task) {
                            // The button and spinner are restored on both outcomes, so a failed
                            // attempt can be retried.
                            progressBar.setVisibility(View.GONE);
                            loginbtn.setVisibility(View.VISIBLE);
                            if (task.isSuccessful()) {
                                startActivity(new Intent(getApplicationContext(), MapsActivity.class));
                                finish();
                            } else {
                                // Every failed task (wrong password, unknown email, no network)
                                // gives this same text, because only isSuccessful() is checked.
                                showError("Invalid Email or Password !!");
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Shows the row and sets the text but leaves the spinner alone. Callers either have not shown
     * the spinner yet or have hidden it already.
     */
    private void showError(String message) {
        errorTxt.setVisibility(View.VISIBLE);
        errorlyt.setVisibility(View.VISIBLE);
        attention.setVisibility(View.VISIBLE);
        errorTxt.setText(message);
    }
}
