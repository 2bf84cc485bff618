/*
 * Shows the splash layout for five seconds on a background thread, then opens MapsActivity if a
 * user was signed in when the screen was created, and LoSI_page otherwise. Meanwhile onStart asks
 * for fine and coarse location whenever either is missing. If the user refuses and the system
 * still offers a rationale, the result handler asks again through a dialog. The timer does not
 * wait for the permission answer, so the next screen opens after five seconds either way.
 */
package com.torrolin.locationtracker;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

public class Splash_Screen extends AppCompatActivity {
    private static final int PERMISSION_REQUEST_CODE = 200;
    FirebaseAuth mAuth;
    FirebaseUser user;
    Thread waitThread;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash__screen);
        mAuth = FirebaseAuth.getInstance();
        // Sign-in state is read once here, so a sign-in or sign-out during the wait is not seen.
        user = mAuth.getCurrentUser();

        waitThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // An interrupt from onDestroy ends the sleep with InterruptedException, which
                    // the catch below absorbs, so neither screen opens.
                    Thread.sleep(5000);
                    if (user!=null){
                        Intent intent = new Intent(Splash_Screen.this, MapsActivity.class);
                        startActivity(intent);
                        finish();
                    }else {
                        Intent intent = new Intent(Splash_Screen.this, LoSI_page.class);
                        startActivity(intent);
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        waitThread.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving or recreating the screen ends its wait, so only a live splash opens the next one.
        waitThread.interrupt();
    }
    /**
     * True only when both permissions are granted. One granted and one refused still leads to a
     * new request.
     */
    private boolean checkPermission() {
        int ans_fine_loc = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION);
        int ans_coarse_loc = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION);
        return ans_fine_loc == PackageManager.PERMISSION_GRANTED && ans_coarse_loc == PackageManager.PERMISSION_GRANTED;
    }

    private void requestPermission() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, PERMISSION_REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // grantResults follow the order in which the permissions were requested: index 0 is fine
        // location, index 1 is coarse. An empty array means the request was cancelled, and it is
        // ignored. The user is warned only when both are refused; fine refused with coarse granted
        // passes silently.
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                if (grantResults.length > 0) {
                    boolean fine_loc = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    boolean coarse_loc = grantResults[1] == PackageManager.PERMISSION_GRANTED;
                    if (!fine_loc && !coarse_loc) {

                        Toast.makeText(this, "Permission Denied, You must need to turn on location services on.", Toast.LENGTH_SHORT).show();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            // This flag is false after a permanent refusal, so in that case only
                            // the toast is shown and nothing is requested again.
                            if (shouldShowRequestPermissionRationale(android.Manifest.permission.ACCESS_FINE_LOCATION)) {
                                Toast.makeText(this, "You need to allow access to both the permissions", Toast.LENGTH_SHORT).show();
                                DialogInterface.OnClickListener okListener;
                                okListener= new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                            // The same request code is used, so the answer comes
                                            // back to this method and the dialog can repeat as
                                            // long as the user keeps refusing.
                                            requestPermissions(
                                                    new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION,
                                                            Manifest.permission.ACCESS_COARSE_LOCATION}, PERMISSION_REQUEST_CODE);
                                        }

                                    }
                                };
                                new AlertDialog.Builder(this)
                                        .setMessage("You need to allow access to both the permissions")
                                        .setPositiveButton("OK", okListener)
                                        .show();
                            }
                        }

                    }
                }
                break;
        }
    }

    public void requestMissingPermission() {
        if (!checkPermission()) {
            requestPermission();
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs each time the screen becomes visible, so a missing permission is requested again
        // when the user returns.
        requestMissingPermission();
    }

}
