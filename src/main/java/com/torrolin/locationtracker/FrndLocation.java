/*
 * Looks up another user by phone number in the Firebase "UserData" node. If that user shares their
 * location, it shows their stored coordinates, street address, name and initials on a Google Map
 * and refreshes every 15 seconds until stopped. The search button starts two Handler loops: one
 * re-runs getLatLong, and the other shows or reloads an interstitial ad every 20 seconds.
 * getLatLong reads the matching record and, when sharing is on, calls setMap, which registers a
 * LocationListener; each device location update then redraws the friend's saved position with a
 * geocoded address. The stop button and onDestroy cancel the loops and location updates, onPause
 * cancels only the ad loop, and isTracking blocks the back button while a friend is shown.
 */
package com.torrolin.locationtracker;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;

import com.github.ybq.android.spinkit.style.Circle;
import com.github.ybq.android.spinkit.style.Wave;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class FrndLocation extends FragmentActivity implements OnMapReadyCallback {

    Button stopBtn;
    CardView cardView1;
    private InterstitialAd interstitialAd;
    LinearLayout trackinglyt,addresslayout,mapLayout;
    ImageView frndbtn;
    TextView frndAddress,trackingTxt,phoneTrackingTxt,phoneNameText,mapTxt,initialLetter;
    /**
     * Initials built from the friend's name in getLatLong and shown in initialLetter.
     */
    String initial;
    EditText frndphone;
    ProgressBar progressBar,spinkit0;
    String address;
    /**
     * lat and lon hold the friend's coordinates as strings, exactly as read from the database.
     * They stay null until a record with sharing on is read, and the location listeners skip
     * drawing until then. mobile is the number being tracked, and isShowlocation is the raw
     * "isShareLocation" value.
     */
    String lat, lon, name, mobile,isShowlocation;
    double latitude;
    /**
     * isTracking turns true once a friend's position is shown and blocks onBackPressed until the
     * stop button resets it.
     */
    Boolean isButtonCLicked = false,isTracking = false;
    double longitute;
    /**
     * Both Handlers are created during construction on the main thread, so their runnables run
     * there and may touch views. adHandler drives the 20 s ad loop and handler the 15 s lookup
     * loop, which lets onPause stop ads without stopping tracking.
     */
    Handler adHandler = new Handler();
    Runnable adRunnable;
    private Runnable runnable;
    private GoogleMap mMap;
    private Handler handler = new Handler();
    LocationManager locationManager;
    /**
     * Holds the single active listener: setMap removes it before registering a new one, and stop
     * and onDestroy unregister it.
     */
    LocationListener locationListener;
    /**
     * Every lookup queries the children of the "UserData" node by their "phoneno" child.
     */
    DatabaseReference mDatabaseReference = FirebaseDatabase.getInstance().getReference("UserData");
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frnd_location);
        progressBar = findViewById(R.id.spin_kit1);
        spinkit0 = findViewById(R.id.spin_kit0);
        // The Wave spinner (spinkit0) shows while a friend's address is being resolved, and the
        // Circle spinner (progressBar) while a lookup runs.
        Circle circle = new Circle();
        Wave wave = new Wave();
        spinkit0.setIndeterminateDrawable(wave);
        progressBar.setIndeterminateDrawable(circle);
        addresslayout = findViewById(R.id.addresslayout);
        cardView1 = findViewById(R.id.cardview1);
        trackinglyt = findViewById(R.id.trackinglyt);
        trackingTxt = findViewById(R.id.trackingtxt);
        phoneTrackingTxt = findViewById(R.id.phoneTrackingTxt);
        stopBtn = findViewById(R.id.stopBtn);
        phoneNameText = findViewById(R.id.phoneNameText);
        initialLetter = findViewById(R.id.initialLetter1);
        initialLetter.setVisibility(View.GONE);

        // The tracking widgets start hidden; getLatLong shows them once a friend's location is
        // available, and the stop button hides them again.
        cardView1.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        addresslayout.setVisibility(View.GONE);
        trackingTxt.setVisibility(View.GONE);
        trackinglyt.setVisibility(View.GONE);
        stopBtn.setVisibility(View.GONE);
        phoneTrackingTxt.setVisibility(View.GONE);
        phoneNameText.setVisibility(View.GONE);
        spinkit0.setVisibility(View.GONE);

        interstitialAd = new InterstitialAd(this);

        frndAddress = findViewById(R.id.frndtxt);
        frndbtn = findViewById(R.id.frnd_phone_btn);
        frndphone = findViewById(R.id.frnd_phone_editText);
        mapLayout = findViewById(R.id.maplayout);
        mapTxt = findViewById(R.id.maptxt);

        spinkit0.setVisibility(View.GONE);
        // Starts loading an ad before the first search so adRunnable can show it on its first
        // pass.
        prepareAd();
        locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        frndphone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // Any entry shorter than 10 characters disables the search button and marks the
                // field. For example, after 9 digits the error shows, and the tenth character
                // enables the button. The check counts characters of any kind, not digits.
                if(frndphone.getText().length() < 10)
                {
                    frndphone.setError("Please Enter Valid Phone No");
                    frndbtn.setEnabled(false);
                    progressBar.setVisibility(View.GONE);
                }
                else
                {
                    frndbtn.setEnabled(true);
                    progressBar.setVisibility(View.GONE);
                }
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map1);
        // onMapReady fills mMap asynchronously. The lookup runnable and the stop handler call mMap
        // without a null check, so they rely on the map having loaded before the first search.
        mapFragment.getMapAsync(this);

        frndbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The entry is compared with MapsActivity.phoneno so a user cannot search for
                // their own number.
                String username = MapsActivity.phoneno;

                // Nothing is queried if the entry has fewer than 10 characters or equals the
                // user's own number.
                if (!(frndphone.getText().length() >=10) || frndphone.getText().length() == 0) {
                    Toast.makeText(FrndLocation.this, "Invalid PhoneNO Entered !", Toast.LENGTH_SHORT).show();
                } else if (frndphone.getText().toString().equals(username)) {
                    Toast.makeText(getApplicationContext(), "You cannot track yourself!!!", Toast.LENGTH_LONG).show();
                } else {
                    isButtonCLicked = true;
                    // The trimmed number is kept in a field so every rerun of the lookup runnable
                    // queries the same number, even if the text box changes later.
                    mobile = frndphone.getText().toString().trim();

                    if (isButtonCLicked.equals(true)) {
                        // A search while one is running replaces its loops, so stop ends them all.
                        handler.removeCallbacks(runnable);
                        adHandler.removeCallbacks(adRunnable);
                        // Each run clears the map, starts one asynchronous lookup and queues
                        // itself again 15 s later. The friend is therefore re-read every 15 s
                        // until removeCallbacks ends the loop.
                        runnable = new Runnable() {
                            @Override
                            public void run() {
                                mMap.clear();
                                getLatLong(mobile);
                                progressBar.setVisibility(View.VISIBLE);
                                handler.postDelayed(this, 15000);
                            }
                        };
                        // Calling run directly does the first lookup now rather than 15 s later.
                        runnable.run();
                         // Shows the ad if it has loaded, otherwise starts a load for the next
                         // pass, and reschedules itself every 20 s either way. The null check
                         // matters because onPause, the stop button and a missing user set
                         // interstitialAd to null.
                         adRunnable = new Runnable() {
                            @Override
                            public void run() {
                                if (interstitialAd != null && interstitialAd.isLoaded()) {
                                    interstitialAd.show();
                                } else {
                                    prepareAd();
                                }
                                adHandler.postDelayed(this, 20000);
                            }
                        };
                        adRunnable.run();
                        }
                    }
                }
        });

        stopBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick( View v) {

               // Tears down everything a search started, in order: the poll, the location
               // listener, the markers and the ad loop. It then restores the search screen.
               handler.removeCallbacks(runnable);
                if (locationListener != null) {
                    locationManager.removeUpdates(locationListener);
                }
                mMap.clear();
                interstitialAd = null;
                adHandler.removeCallbacks(adRunnable);
                mapLayout.setVisibility(View.VISIBLE);
                mapTxt.setVisibility(View.VISIBLE);
                frndbtn.setVisibility(View.VISIBLE);
                frndphone.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                phoneTrackingTxt.setVisibility(View.GONE);
                phoneNameText.setVisibility(View.GONE);
                cardView1.setVisibility(View.GONE);
                trackingTxt.setVisibility(View.GONE);
                trackinglyt.setVisibility(View.GONE);
                stopBtn.setVisibility(View.GONE);
                spinkit0.setVisibility(View.GONE);
                initialLetter.setVisibility(View.GONE);
                addresslayout.setVisibility(View.GONE);

                frndbtn.setEnabled(true);
                // Clearing the field fires the TextWatcher with length 0, which disables frndbtn
                // again until ten characters are typed.
                frndphone.setText("");
                // Releases the back-button block in onBackPressed.
                isTracking = false;
            }
        });
    }


    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
    }

    /**
     * Does one asynchronous read of every UserData child whose phoneno equals frndmobile;
     * onDataChange receives the result on the main thread. keepSynced(true) keeps this query's
     * data cached and synchronized locally between the 15 s reruns.
     */
    void getLatLong(String frndmobile){
        Query query = mDatabaseReference.orderByChild("phoneno").equalTo(frndmobile);
        query.keepSynced(true);
        query.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                // If several records share the number, each is handled in turn, and the last one
                // decides the shared fields and the screen state.
                for (DataSnapshot snapshot : dataSnapshot.getChildren()) {

                    isShowlocation = snapshot.child("isShareLocation").getValue(String.class);
                    name = snapshot.child("name").getValue(String.class);
                    initial = "";

                    // The name is split on runs of spaces and the first character of each word is
                    // kept, e.g. "Ann  Marie Lee" gives "AML".
                    for (String s : name.trim().split(" +")) {
                        initial += s.charAt(0);
                    }
                    initialLetter.setText(initial);
                    spinkit0.setVisibility(View.VISIBLE);
                    // The sharing flag is stored as text and compared with "true"; any other
                    // value, including "false", takes the else branch.
                    if (isShowlocation.equals("true")) {
                        lat = snapshot.child("latitude").getValue(String.class);
                        lon = snapshot.child("longitude").getValue(String.class);

                        isButtonCLicked = true;

                        isTracking = true;

                        // setMap registers a fresh listener on every 15 s pass. Drawing happens
                        // only when that listener next receives a device location update.
                        setMap();
                        mapLayout.setVisibility(View.GONE);
                        mapTxt.setVisibility(View.GONE);
                        frndbtn.setVisibility(View.GONE);
                        frndphone.setVisibility(View.GONE);
                        phoneNameText.setText(name);
                        phoneTrackingTxt.setText(mobile);
                        progressBar.setVisibility(View.GONE);
                        phoneTrackingTxt.setVisibility(View.VISIBLE);
                        phoneNameText.setVisibility(View.VISIBLE);
                        cardView1.setVisibility(View.VISIBLE);
                        trackingTxt.setVisibility(View.VISIBLE);
                        trackinglyt.setVisibility(View.VISIBLE);
                        stopBtn.setVisibility(View.VISIBLE);
                        initialLetter.setVisibility(View.VISIBLE);
                        addresslayout.setVisibility(View.VISIBLE);
                        spinkit0.setVisibility(View.VISIBLE);
                    } else {
                        progressBar.setVisibility(View.GONE);
                       // Ends the lookup loop so a friend with sharing off produces one message
                       // rather than one every 15 s.
                       handler.removeCallbacks(runnable);
                        Toast.makeText(FrndLocation.this, "Friend must turn on share location", Toast.LENGTH_SHORT).show();
                    }
                }
                // No matching child means the number is unknown. The loop above did nothing in
                // that case, so here both loops are stopped and the ad is dropped.
                if (!dataSnapshot.exists()) {
                    Toast.makeText(FrndLocation.this, "User Not Exists", Toast.LENGTH_SHORT).show();
                   handler.removeCallbacks(runnable);
                   adHandler.removeCallbacks(adRunnable);
                   progressBar.setVisibility(View.GONE);
                   addresslayout.setVisibility(View.GONE);
                   interstitialAd = null;
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.e("hello", "onCancelled", databaseError.toException());
                Toast.makeText(FrndLocation.this, databaseError.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Registers a LocationListener on the network provider, or on GPS if only that is enabled, and
     * replaces any earlier one. Each device update then draws the friend's stored coordinates with
     * a geocoded address. It does nothing without location permission, or when neither provider is
     * enabled.
     */
    public  void setMap() {

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            return;
        } else {
            // Removing the previous listener first keeps only one registration active, even though
            // every 15 s lookup calls this method.
            if (locationListener != null) {
                locationManager.removeUpdates(locationListener);
            }
            if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                // minTime 0 and minDistance 0 ask for every update the provider delivers, and each
                // update redraws the marker.
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener = new LocationListener() {
                    @Override
                    public void onLocationChanged(Location location) {

                        // The device's own location is ignored; an update only triggers drawing of
                        // the friend's stored coordinates, and nothing is drawn while lat or lon
                        // is still null.
                        if (lat == null || lon == null) {

                        } else {

                            // The database strings are parsed as doubles, e.g. "12.97" becomes
                            // 12.97.
                            latitude = Double.parseDouble(lat);
                            longitute = Double.parseDouble(lon);
                            LatLng latLng = new LatLng(latitude, longitute);
                            Geocoder geocoder = new Geocoder(getApplicationContext());
                            List<Address> list;
                            try {
                                // Asks for at most one address for the friend's position. If the
                                // lookup throws IOException, the catch below skips the marker and
                                // address for this update.
                                list = geocoder.getFromLocation(latitude, longitute, 1);
                                if (list == null || list.isEmpty()) {
                                    // No address for this position: its parts read as "null".
                                    list = Collections.singletonList(new Address(Locale.getDefault()));
                                }

                                // The marker title joins the address line and the postal code with
                                // a comma, e.g. "1 Main St" and "12345" give "1 Main St,12345".
                                String title = list.get(0).getAddressLine(0) + "," + list.get(0).getPostalCode();
                                address = list.get(0).getAddressLine(0);
                                frndAddress.setText(address);
                                // Every location update replaces interstitialAd with a freshly
                                // loading instance.
                                prepareAd();
                                spinkit0.setVisibility(View.GONE);
                                mMap.addMarker(new MarkerOptions().position(latLng).title(title));
                                // Zooms to level 17.9 around the friend's position; the GPS branch
                                // uses 17.2.
                                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 17.9f));
                                progressBar.setVisibility(View.GONE);

                            } catch (IOException e) {

                                e.printStackTrace();

                            }
                            // setMyLocationEnabled requires location permission, so the permission
                            // is checked again inside the callback before enabling it.
                            if (ActivityCompat.checkSelfPermission(FrndLocation.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(FrndLocation.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                                return;
                            }
                            mMap.setMyLocationEnabled(true);
                        }
                    }

                    @Override
                    public void onStatusChanged(String provider, int status, Bundle extras) {
                    }

                    @Override
                    public void onProviderEnabled(String provider) {
                    }

                    @Override
                    public void onProviderDisabled(String provider) {
                    }
                });
            } else if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                // Same steps as the network listener, but fed by GPS, with zoom 17.2 and the wave
                // spinner hidden before the address text is set.
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener = new LocationListener() {
                    @Override
                    public void onLocationChanged(Location location) {

                        if (lat == null || lon == null) {

                        } else {

                            latitude = Double.parseDouble(lat);
                            longitute = Double.parseDouble(lon);
                            LatLng latLng = new LatLng(latitude, longitute);
                            Geocoder geocoder = new Geocoder(getApplicationContext());
                            List<Address> list;
                            try {
                                list = geocoder.getFromLocation(latitude, longitute, 1);
                                if (list == null || list.isEmpty()) {
                                    // No address for this position: its parts read as "null".
                                    list = Collections.singletonList(new Address(Locale.getDefault()));
                                }

                                String title = list.get(0).getAddressLine(0) + "," + list.get(0).getPostalCode();
                                address = list.get(0).getAddressLine(0);
                                spinkit0.setVisibility(View.GONE);
                                frndAddress.setText(address);
                                prepareAd();
                                mMap.addMarker(new MarkerOptions().position(latLng).title(title));
                                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 17.2f));
                                progressBar.setVisibility(View.GONE);

                            } catch (IOException e) {

                                e.printStackTrace();

                            }
                            if (ActivityCompat.checkSelfPermission(FrndLocation.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(FrndLocation.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                                return;
                            }
                            mMap.setMyLocationEnabled(true);
                        }
                    }

                    @Override
                    public void onStatusChanged(String provider, int status, Bundle extras) {
                    }

                    @Override
                    public void onProviderEnabled(String provider) {
                    }

                    @Override
                    public void onProviderDisabled(String provider) {
                    }
                });
            }
        }
    }

    @Override
    public void onBackPressed() {

        // While a friend is being tracked, back is refused; otherwise it returns to MapsActivity
        // and cancels the lookup loop.
        if(isTracking){
            Toast.makeText(this, "Not Allowed while tracking.you need to stop tracking.", Toast.LENGTH_SHORT).show();
        }else {
            Intent intent = new Intent(getApplicationContext(), MapsActivity.class);
            startActivity(intent);
            finish();
           handler.removeCallbacks(runnable);
        }
    }

    /**
     * Fades the view's alpha from 1 to 0.3 over 2 s, then back to 1 over 2 s. Restarting the set
     * from onAnimationEnd repeats this 4 s pulse indefinitely, and no handle is kept to stop it.
     */
    public static void setAlphaAnimation(View view) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, View.ALPHA, 1f, 0.3f);
        animator.setDuration(2000);
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(view, View.ALPHA, 0.3f, 1f);
        animator2.setDuration(2000);
        AnimatorSet mAnimationSet = new AnimatorSet();
        mAnimationSet.play(animator2).after(animator);
        mAnimationSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                mAnimationSet.start();
            }
        });
        mAnimationSet.start();
    }

    /**
     * Each call replaces interstitialAd with a new instance and starts loading it; adRunnable
     * shows it once isLoaded reports true.
     */
    public void prepareAd() {

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    @Override
    protected void onPause() {
        // Pausing stops the ad loop and drops the ad so none appears while the screen is away; the
        // lookup loop and the location listener keep running.
        super.onPause();

        adHandler.removeCallbacks(adRunnable);
        interstitialAd = null;
    }

    @Override
    protected void onDestroy() {
        // Removes the lookup loop, the location listener and the ad loop so none of them fires
        // against a destroyed activity.
        super.onDestroy();
        handler.removeCallbacks(runnable);
        if (locationListener != null) {
            locationManager.removeUpdates(locationListener);
        }
        adHandler.removeCallbacks(adRunnable);
        interstitialAd = null;
    }
}
