/*
 * Registers a new account from a form holding a name, an email, a mobile number and a password. A
 * tap on the sign-up button checks the network, validates the fields in order, saves the mobile
 * number to preferences, and queries UserData for a node whose phoneno matches it. Only when no
 * node matches does SignUp create the Firebase Auth account. writeNewUser then stores the profile
 * under the new uid, and the screen moves to LoginActivity. The form values are kept in fields
 * shared by these steps, and each failure restores the button and shows its text in the error
 * layout.
 */
package com.torrolin.locationtracker;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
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

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthUserCollisionException;
import com.google.firebase.auth.FirebaseAuthWeakPasswordException;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

public class SignupActivity extends AppCompatActivity {
    EditText name , email , password , mobileno ;
    Button signupbtn;
    /**
     * Values read from the form on the last valid tap. SignUp's success path reads these fields,
     * not its own parameters.
     */
    String nameString , emailString , passwordString , mobileString ;
    String idString , message;
    ProgressBar progressBar;
    /**
     * Root that holds every user's profile. Profiles are keyed by uid, and the duplicate check
     * searches them by phoneno.
     */
    DatabaseReference mDatabasereference = FirebaseDatabase.getInstance().getReference("UserData");
    FirebaseAuth  mAuth;
    FirebaseUser user;

    TextView errorTxt, registertxt;
    LinearLayout errorlyt , loadinglyt1;
    ImageView backbtn , attention;
    /**
     * Only connectionStatus sets this, and it also sets message when the device is offline. It
     * stays false until the first check runs.
     */
    Boolean isConnected = false;
    SharedPreferences sharedPreferences ;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);
        name = findViewById(R.id.S_username);
        email = findViewById(R.id.S_email);
        password = findViewById(R.id.S_password);
        mobileno = findViewById(R.id.S_phoneno);
        signupbtn = findViewById(R.id.S_Signupbtn);
        errorTxt = findViewById(R.id.Errortxt);
        registertxt = findViewById(R.id.registertxt);
        backbtn = findViewById(R.id.backbtn);
        progressBar = findViewById(R.id.spin_kit1234);
        errorlyt = findViewById(R.id.errorlyt);
        attention = findViewById(R.id.attention);
        mAuth= FirebaseAuth.getInstance();

        // The error layout, busy text and spinner start hidden, so the form shows only its inputs
        // and the button.
        errorTxt.setVisibility(View.GONE);
        errorlyt.setVisibility(View.GONE);
        attention.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        registertxt.setVisibility(View.GONE);

        backbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The system back key is overridden to do nothing but show a toast, so this button
                // is the only way back to LoSI_page. The screen is finished as it leaves.
                Intent myIntent = new Intent(getApplicationContext(), LoSI_page.class);
                startActivity(myIntent);
                finish();
            }
        });

        signupbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rechecked on each tap, so a network lost after onStart is noticed.
                connectionStatus();
                if (isConnected.equals(true)) {
                    // Name, email and mobile are trimmed. The password is taken exactly as typed,
                    // so its spaces count.
                    nameString = name.getText().toString().trim();
                    emailString = email.getText().toString().trim();
                    mobileString = mobileno.getText().toString().trim();
                    passwordString = password.getText().toString();

                    // Only the first failing check is shown, in this order: name, empty email,
                    // email format, mobile, password. For example, an email of a@b (no dot in the
                    // domain) together with an empty mobile reports only the email format.
                    if (TextUtils.isEmpty(nameString)) {
                        errorTxt.setVisibility(View.VISIBLE);
                        errorlyt.setVisibility(View.VISIBLE);
                        attention.setVisibility(View.VISIBLE);
                        errorTxt.setText("Username Mandatory");
                        name.requestFocus();
                    } else if (TextUtils.isEmpty(emailString)) {
                        errorTxt.setVisibility(View.VISIBLE);
                        errorlyt.setVisibility(View.VISIBLE);
                        attention.setVisibility(View.VISIBLE);
                        errorTxt.setText("Email Mandatory");
                        email.requestFocus();

                    } else if (!Patterns.EMAIL_ADDRESS.matcher(emailString).matches()) {
                        errorTxt.setVisibility(View.VISIBLE);
                        errorlyt.setVisibility(View.VISIBLE);
                        attention.setVisibility(View.VISIBLE);
                        errorTxt.setText("Please enter valid email address");
                        email.requestFocus();

                    } else if (TextUtils.isEmpty(mobileString)) {
                        errorTxt.setVisibility(View.VISIBLE);
                        errorlyt.setVisibility(View.VISIBLE);
                        attention.setVisibility(View.VISIBLE);
                        errorTxt.setText("Mobile Mandatory");
                        mobileno.requestFocus();
                    } else if (TextUtils.isEmpty(passwordString)) {
                        errorTxt.setVisibility(View.VISIBLE);
                        errorlyt.setVisibility(View.VISIBLE);
                        attention.setVisibility(View.VISIBLE);
                        errorTxt.setText("Password Mandatory");
                        password.requestFocus();

                    } else {
                        // Busy state. The button is hidden so a second tap cannot start a parallel
                        // sign-up while this one runs.
                        registertxt.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.VISIBLE);
                        signupbtn.setVisibility(View.GONE);

                        // commit writes the number synchronously before the lookup starts. The
                        // number stays stored even if it is already taken or the sign-up fails.
                        sharedPreferences = getSharedPreferences("MY_PREF" , Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putString("mobilenooo", mobileString);
                        editor.commit();


                        // Matches stored nodes by their phoneno child, so the stored profile must
                        // keep the number under that key for the check to find it.
                        // A single read, so the profile written after sign up does not fire it
                        // again.
                        mDatabasereference.orderByChild("phoneno").equalTo(mobileString).addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot snapshot) {

                                // Any match, even a single node, means the number is in use, and
                                // the form is restored for another try.
                                if(snapshot.exists()){
                                    errorTxt.setVisibility(View.VISIBLE);
                                    errorlyt.setVisibility(View.VISIBLE);
                                    attention.setVisibility(View.VISIBLE);
                                    errorTxt.setText("Number Already  Exists!!");
                                    registertxt.setVisibility(View.GONE);
                                    progressBar.setVisibility(View.GONE);
                                    signupbtn.setVisibility(View.VISIBLE);
                                }else {
                                    // The form stays busy until SignUp answers; it restores the
                                    // form itself when sign up fails.
                                    SignUp(emailString, passwordString);
                                    registertxt.setVisibility(View.VISIBLE);
                                    progressBar.setVisibility(View.VISIBLE);
                                    signupbtn.setVisibility(View.GONE);
                                }
                            }

                            @Override
                            public void onCancelled(@NonNull DatabaseError error) {
                                errorTxt.setVisibility(View.VISIBLE);
                                errorlyt.setVisibility(View.VISIBLE);
                                attention.setVisibility(View.VISIBLE);
                                errorTxt.setText(error.getMessage());
                                registertxt.setVisibility(View.GONE);
                                progressBar.setVisibility(View.GONE);
                                signupbtn.setVisibility(View.VISIBLE);
                            }
                        });


                    }

                }else {
                    // message holds the offline text that connectionStatus set just above.
                    showMessage("Network status",message);
                }
            }
        });

    }

    /**
     * Called only after Auth has created the account. The profile object replaces everything under
     * the uid, so the isShareLocation write must come after it; written first, it would be wiped
     * by the object write.
     */
    private void writeNewUser(String idString, String nameString, String emailString, String mobileString) {
        errorTxt.setVisibility(View.GONE);
        errorlyt.setVisibility(View.GONE);
        attention.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        signupbtn.setVisibility(View.GONE);
        registertxt.setVisibility(View.VISIBLE);
        UserData informationUser = new UserData(idString, nameString, emailString, mobileString);
        mDatabasereference.child(idString).setValue(informationUser);
        mDatabasereference.child(idString).child("isShareLocation").setValue("false");
        // The toast appears once the writes are queued, not when they are confirmed, because
        // neither setValue task is awaited.
        Toast.makeText(this, "Registered Successfully", Toast.LENGTH_SHORT).show();
    }

    /**
     * Asynchronous: the result arrives later in onComplete. The email and password parameters are
     * only passed to Auth; the profile is built from the field copies.
     */
    private void SignUp(String email,String password) {

        mAuth.createUserWithEmailAndPassword(email, password).addOnCompleteListener(new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(@NonNull Task<AuthResult> task) {
                if (task.isSuccessful()) {

                            // Sign in success, update UI with the signed-in user's information
                            user = mAuth.getCurrentUser();
                            // A successful createUserWithEmailAndPassword leaves the new account
                            // signed in, so the current user is the one just created.
                            idString = user.getUid();
                            writeNewUser(idString ,nameString , emailString ,mobileString );
                            // This screen is finished, so back cannot return to the filled-in
                            // form.
                            Intent myIntent1 = new Intent(getApplicationContext() ,LoginActivity.class);
                            startActivity(myIntent1);
                            finish();

                        }

                 else {
                    try {
                        // Rethrowing the task's exception lets the catch clauses choose the
                        // message by exception type, most specific first.
                        throw task.getException();
                    } catch (FirebaseAuthWeakPasswordException e) {
                        errorTxt.setVisibility(View.VISIBLE);
                        errorlyt.setVisibility(View.VISIBLE);
                        attention.setVisibility(View.VISIBLE);
                        errorTxt.setText("Weak Password !!");
                        registertxt.setVisibility(View.GONE);
                        progressBar.setVisibility(View.GONE);
                        signupbtn.setVisibility(View.VISIBLE);

                    } catch (FirebaseAuthUserCollisionException e) {
                        errorTxt.setVisibility(View.VISIBLE);
                        errorlyt.setVisibility(View.VISIBLE);
                        attention.setVisibility(View.VISIBLE);
                        errorTxt.setText("User Already Exists");
                        registertxt.setVisibility(View.GONE);
                        progressBar.setVisibility(View.GONE);
                        signupbtn.setVisibility(View.VISIBLE);

                    } catch (Exception e) {
                        // Any other failure shows the exception's own text.
                        errorTxt.setVisibility(View.VISIBLE);
                        errorlyt.setVisibility(View.VISIBLE);
                        attention.setVisibility(View.VISIBLE);
                        errorTxt.setText(e.toString());
                        registertxt.setVisibility(View.GONE);
                        progressBar.setVisibility(View.GONE);
                        signupbtn.setVisibility(View.VISIBLE);

                    }
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        Toast.makeText(this, "pressed Back Button ", Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Rechecks the network each time the screen becomes visible, so isConnected and message
        // are current before the first tap.
        connectionStatus();
    }

    /**
     * Shows a dialog that cannot be dismissed by tapping outside it. Try Again re-checks; if still
     * offline it shows a new dialog from the same builder, otherwise it just dismisses.
     */
    public void showMessage(String title,String text){

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setCancelable(false);
        builder.setMessage(text);
        setTitleColor(getResources().getColor(R.color.black));
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setPositiveButton("Try Again", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                connectionStatus();
                if(isConnected.equals(false)) {
                    builder.show();
                }else
                    dialog.dismiss();
            }
        });
        builder.show();
    }

    public void connectionStatus(){
        if(isNetworkConnected()){ isConnected = true; }
        else{isConnected = false;message="You are not connected to the network.";}
    }

    private boolean isNetworkConnected() {
        // getActiveNetworkInfo is null when no network is active, which counts as offline.
        // Otherwise the active network must also report itself connected.
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected();
    }
}
