/*
 * Lets a user request a password-reset email through Firebase Authentication and then returns to
 * LoginActivity. onCreate looks up the views and hides the status and error widgets. It then wires
 * two buttons: the back arrow returns to login, and the send button checks the typed address
 * before calling sendPasswordResetEmail. While the request is pending, the send button is hidden
 * and a spinner with a status line is shown. The completion listener either leaves for login on
 * success, or restores the button and shows an error so the user can try again.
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
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.github.ybq.android.spinkit.style.Circle;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;

public class ForgotPassword extends AppCompatActivity {

    EditText femail;
    TextView F_errorTxt,F_txt;
    LinearLayout F_errorlyt;
    ImageView fattention,backBtn2;
    ProgressBar F_progressBar;
    Button FrogotBtn;
    FirebaseAuth mAuth;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forgotpassword);

        mAuth = FirebaseAuth.getInstance();

        // The spinkit Circle style is set as the progress bar's indeterminate drawable below, so
        // the pending-request spinner animates as a circle.
        Circle circle = new Circle();

        FrogotBtn = findViewById(R.id.Forgotbtn);
        F_txt = findViewById(R.id.F_txt);
        femail = findViewById(R.id.F_email);
        F_progressBar = findViewById(R.id.F_spin_kit);
        backBtn2 = findViewById(R.id.backbtn2);

        F_progressBar.setIndeterminateDrawable(circle);

        F_errorTxt = findViewById(R.id.F_Errortxt1);
        F_errorlyt = findViewById(R.id.F_errorlyt1);
        fattention = findViewById(R.id.F_attention1);

        // The status text, the spinner and all three error widgets start hidden; only the
        // validation branches and the completion listener make them visible.
        F_txt.setVisibility(View.GONE);
        F_progressBar.setVisibility(View.GONE);
        F_errorTxt.setVisibility(View.GONE);
        F_errorlyt.setVisibility(View.GONE);
        fattention.setVisibility(View.GONE);

        backBtn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(),LoginActivity.class);
                startActivity(intent);
                finish();
            }
        });

        FrogotBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email = femail.getText().toString().trim();
                // Empty input is tested first so a blank field gets its own message rather than
                // the invalid-address one, which Patterns.EMAIL_ADDRESS would also produce for it.
                if (TextUtils.isEmpty(email)) {
                    F_errorTxt.setVisibility(View.VISIBLE);
                    F_errorlyt.setVisibility(View.VISIBLE);
                    fattention.setVisibility(View.VISIBLE);
                    F_errorTxt.setText("Email Mandatory");
                } else if(!Patterns.EMAIL_ADDRESS.matcher(email).matches())
                {   F_errorTxt.setVisibility(View.VISIBLE);
                    F_errorlyt.setVisibility(View.VISIBLE);
                    fattention.setVisibility(View.VISIBLE);
                    F_errorTxt.setText("Invalid Email Entered");
                }
                else  {
                    F_errorTxt.setVisibility(View.GONE);
                    F_errorlyt.setVisibility(View.GONE);
                    fattention.setVisibility(View.GONE);
                    // Hiding the button while the request is outstanding keeps a second tap from
                    // sending another reset request; both failure branches show it again.
                    FrogotBtn.setVisibility(View.GONE);
                    F_progressBar.setVisibility(View.VISIBLE);
                    F_txt.setVisibility(View.VISIBLE);
                    mAuth.sendPasswordResetEmail(email)
                            .addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(Task<Void> task) {
                                    // The listener runs once the Firebase task finishes, and only
                                    // the success branch leaves this screen.
                                    if (task.isSuccessful()) {
                                        F_progressBar.setVisibility(View.GONE);
                                        F_txt.setVisibility(View.VISIBLE);
                                        F_txt.setText("Email Sent Successfully...");
                                        Intent intent = new Intent(getApplicationContext(),LoginActivity.class);
                                        startActivity(intent);
                                        finish();
                                        // finish() does not end this method, so the confirmation
                                        // toast still follows the switch to LoginActivity.
                                        Toast.makeText(ForgotPassword.this,"Password Link send to your registered email. ",Toast.LENGTH_SHORT).show();
                                    } else {
                                        try {
                                            // Rethrowing the task's exception lets the catch
                                            // clauses below choose a message by exception type.
                                            throw task.getException();
                                        } catch (FirebaseAuthInvalidCredentialsException e) {
                                            F_errorTxt.setVisibility(View.VISIBLE);
                                            F_errorlyt.setVisibility(View.VISIBLE);
                                            fattention.setVisibility(View.VISIBLE);
                                            F_progressBar.setVisibility(View.GONE);
                                            F_txt.setVisibility(View.GONE);
                                            FrogotBtn.setVisibility(View.VISIBLE);
                                            F_errorTxt.setText("Email Not Exists!!!");
                                        } catch (Exception e) {
                                            F_errorTxt.setVisibility(View.VISIBLE);
                                            F_errorlyt.setVisibility(View.VISIBLE);
                                            fattention.setVisibility(View.VISIBLE);
                                            F_progressBar.setVisibility(View.GONE);
                                            F_txt.setVisibility(View.GONE);
                                            // The raw exception text is shown to the user,
                                            // including the class name that toString puts in
                                            // front.
                                            F_errorTxt.setText(e.toString());
                                            FrogotBtn.setVisibility(View.VISIBLE);
                                        }
                                    }
                                }
                            });
                }
            }
        });
    }

    /**
     * Back is intercepted: super is not called, so it only shows a toast, and backBtn2 is the only
     * way from this screen to LoginActivity.
     */
    @Override
    public void onBackPressed(){
        Toast.makeText(this, "press back Button",Toast.LENGTH_SHORT).show();

    }
}
