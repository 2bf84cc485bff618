/*
 * Loads the map asynchronously, reads the saved phone number and starts MyServices as a foreground
 * service on Android 8 and later, or as a plain service before that. mMap, loadinglyt and
 * progressBar are static so code outside this activity can reach them; each onCreate and
 * onMapReady reassigns them. The share switch writes UserData/<uid>/isShareLocation, and the
 * friend button replaces this screen with FrndLocation.
 */
package com.torrolin.locationtracker;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Switch;

import androidx.fragment.app.FragmentActivity;

import com.github.ybq.android.spinkit.style.Circle;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

/**
 * Home screen of a signed-in user. It shows the map with a loading overlay and starts MyServices,
 * which marks each fix on mMap and hides the overlay. The switch stores whether friends may track
 * this user; the button opens FrndLocation.
 */
public class MapsActivity extends FragmentActivity implements OnMapReadyCallback {
    /**
     * Stays null until onMapReady runs, which comes after onCreate, so code reading it must cope
     * with null early on.
     */
    public static GoogleMap mMap;
    public static LinearLayout loadinglyt;
    public static ProgressBar progressBar;
    /** The signed-in user's number, as SignupActivity kept it in MY_PREF. */
    public static String phoneno;
    Switch shareSwitch;
    Button frndBtn;
    /**
     * Initialised when the activity object is constructed; its children are keyed by the Firebase
     * uid.
     */
    DatabaseReference mDatabaseReference = FirebaseDatabase.getInstance().getReference("UserData");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);
        loadinglyt = findViewById(R.id.loadinglyt);
        progressBar = findViewById(R.id.spin_kit);
        progressBar.setIndeterminateDrawable(new Circle());
        shareSwitch = findViewById(R.id.shareSwitch);
        frndBtn = findViewById(R.id.frndBtn);
        // This is null when "mobilenooo" was never written to MY_PREF on this device.
        phoneno = getSharedPreferences("MY_PREF", Context.MODE_PRIVATE).getString("mobilenooo", null);

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // The callback comes later; onMapReady then fills mMap.
        mapFragment.getMapAsync(this);

        Intent service = new Intent(this, MyServices.class);
        // From Android 8, startForegroundService is required here, and the service must then
        // promote itself to the foreground; older versions take a plain startService.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(service);
        } else {
            startService(service);
        }

        shareSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Stored as the string "true" or "false", the form FrndLocation compares with.
                String id = FirebaseAuth.getInstance().getCurrentUser().getUid();
                // Only this child is overwritten, so the rest of the profile stays. Two toggles
                // store "true" and then "false".
                mDatabaseReference.child(id).child("isShareLocation").setValue(String.valueOf(isChecked));
            }
        });

        frndBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), FrndLocation.class));
                // FrndLocation's back starts a new MapsActivity, whose onCreate starts MyServices
                // again.
                finish();
            }
        });
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
    }
}
