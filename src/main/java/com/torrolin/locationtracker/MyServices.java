/*
 * Keeps a foreground location poll running. onStartCommand posts an ongoing notification and then
 * starts a handler chain that calls getData at once and again every 10 seconds. Each call replaces
 * the location listener with a new one on the network provider, or on GPS when network is off.
 * Every fix is reverse-geocoded, drawn on MapsActivity's static map, and written as text latitude
 * and longitude under UserData and the signed-in uid. The listener field, the last coordinates and
 * the static address are shared by the poll, the callbacks and onDestroy. Removing the app's task
 * schedules a restart of the service one second later.
 */
package com.torrolin.locationtracker;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class MyServices extends Service   {
    SharedPreferences  sharedPreferences ;
    /**
     * Coordinates of the last fix. Whichever listener is active writes them, and the same callback
     * reads them back to build the marker, the geocoder query and the database values.
     */
    double latitude , longitute;
    String id;
    FirebaseAuth mAuth;
    FirebaseUser user;
    LocationManager locationManager;
    LocationListener locationListener;
    /**
     * First address line of the latest geocoded fix. It is static so other classes can read it
     * without a reference to the service, and it is null until a fix has been geocoded.
     */
    public static String address;
    Bitmap bitmap;
    /**
     * Root that holds every user's record. This service writes only under the child named by the
     * signed-in uid.
     */
    DatabaseReference mDatabaseReference = FirebaseDatabase.getInstance().getReference("UserData") ;
    Notification.Builder builder;
    LatLng latLng;
    View mCustomMarkerView;
    ImageView mMarkerImageView;
    /**
     * Returning null means no client can bind, so the service only runs when it is started.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mAuth = FirebaseAuth.getInstance();
        user = mAuth.getCurrentUser();
        // A signed-in user is required. getUid is called on the current user with no null check,
        // so a signed-out start throws NullPointerException here.
        id = user.getUid();
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        handler.postDelayed(runnable, 1000);
        // Each run polls once and then reposts itself, so the chain repeats every 10000 ms (10 s)
        // until removeCallbacks stops it.
        runnable = new Runnable() {
            @Override
            public void run() {
                getData();
                handler.postDelayed(this, 10000);
            }
        };
    }

    /**
     * It is created with the no-argument constructor while the service is constructed, so it is
     * bound to the main looper. The poll, and the listeners it registers without a looper,
     * therefore run on the main thread, which the map and view calls need.
     */
    private Handler handler = new Handler();
    private Runnable runnable ;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Puts the service in the foreground before the first poll runs.
        getNotification();
        // A repeated start replaces the running poll chain instead of adding a second one.
        handler.removeCallbacks(runnable);
        runnable.run();
        // START_STICKY asks the system to recreate the service after killing it. The intent can
        // then be null, but this method never reads it.
        return START_STICKY ;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // The intent targets this same service class, and setPackage keeps it inside this app.
        Intent restartService = new Intent(getApplicationContext(), this.getClass());
        restartService.setPackage(getPackageName());
        // FLAG_ONE_SHOT lets the pending intent fire once. Request code 1 tells it apart from this
        // app's other service pending intents.
        PendingIntent restartServicePI = PendingIntent.getService(
                getApplicationContext(), 1, restartService,
                PendingIntent.FLAG_ONE_SHOT);
        AlarmManager alarmService = (AlarmManager) getApplicationContext().getSystemService(ALARM_SERVICE);
        // ELAPSED_REALTIME counts from boot, including sleep, but does not wake the device. The
        // restart fires one second later, or at the next wake-up if the device is asleep.
        alarmService.set(
                AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime() + 1000,
                restartServicePI
        );
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The chain is stopped first so no new listener is registered after the current one is
        // removed below.
        handler.removeCallbacks(runnable);
        if (locationListener != null) {
            locationManager.removeUpdates(locationListener);
        }
    }

    /**
     * Returns without requesting anything unless fine or coarse location is granted. The network
     * provider is preferred over GPS, and if neither is enabled nothing is requested. A minTime
     * and minDistance of 0 deliver every fix. The previous poll's listener is removed first.
     */
    public void getData(){
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            return;
        }
        // Removing the previous listener keeps at most one registered. Without this, each
        // 10-second poll would add another listener and every fix would be handled once per
        // listener.
        if (locationListener != null) {
            locationManager.removeUpdates(locationListener);
        }
        if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            // The new listener is stored in the field inside the call itself, so the next poll and
            // onDestroy can remove it.
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener = new LocationListener() {
                @SuppressLint({"SetTextI18n", "MissingPermission"})
                @Override
                public void onLocationChanged(Location location) {
                    latitude = location.getLatitude();
                    longitute = location.getLongitude();
                    LatLng latLng = new LatLng(latitude, longitute);
                    Geocoder geocoder = new Geocoder(getApplicationContext());
                    try {
                        // Asks for at most one address. If the lookup throws IOException, the map
                        // and database updates for this fix are skipped, but the permission check
                        // below still runs.
                        List<Address> addressList = geocoder.getFromLocation(latitude, longitute, 1);
                        if (addressList == null || addressList.isEmpty()) {
                            // No address for this fix (open sea, say): its parts read as "null".
                            addressList = Collections.singletonList(new Address(Locale.getDefault()));
                        }
                        // The marker title is the locality, a comma, then the postal code. For
                        // example, locality Springfield and postal code 12345 give
                        // "Springfield,12345".
                        String str = addressList.get(0).getLocality() + ",";
                        str += addressList.get(0).getPostalCode();
                        // This uses MapsActivity's static map and views, so they must be set
                        // before the first fix arrives.
                        MapsActivity.mMap.addMarker(new MarkerOptions().position(latLng).title( str));
                        // On every fix the camera is recentred on that fix at zoom 10.2.
                        MapsActivity.mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng,10.2f));
                        // Hides the loading layout and spinner once an address is resolved. Later
                        // fixes set the same state again.
                        MapsActivity.loadinglyt.setVisibility(View.GONE);
                        MapsActivity.progressBar.setVisibility(View.GONE);
                        address = addressList.get(0).getAddressLine(0);
                        // Latitude and longitude are two separate writes, each as text: for
                        // example, 12.5 is stored as "12.5". A reader may briefly see a new
                        // latitude paired with the old longitude.
                        mDatabaseReference.child(id).child("latitude").setValue(String.valueOf(latitude));
                        mDatabaseReference.child(id).child("longitude").setValue(String.valueOf(longitute));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    // Permission is checked again because it can be revoked after the listener was
                    // registered, and setMyLocationEnabled needs it.
                    if (ActivityCompat.checkSelfPermission(MyServices.this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(MyServices.this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {


                        return;
                    }
                    MapsActivity.mMap.setMyLocationEnabled(true);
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
            // Same handling as the network listener above; only the provider differs. A change to
            // one branch belongs in both.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener = new LocationListener() {
                @SuppressLint({"SetTextI18n", "MissingPermission"})
                @Override
                public void onLocationChanged(Location location) {
                    latitude = location.getLatitude();
                    longitute = location.getLongitude();
                    LatLng latLng = new LatLng(latitude, longitute);
                    Geocoder geocoder = new Geocoder(getApplicationContext());
                    try {
                        List<Address> addressList = geocoder.getFromLocation(latitude, longitute, 1);
                        if (addressList == null || addressList.isEmpty()) {
                            // No address for this fix (open sea, say): its parts read as "null".
                            addressList = Collections.singletonList(new Address(Locale.getDefault()));
                        }
                        String str = addressList.get(0).getLocality() + ",";
                        str += addressList.get(0).getPostalCode();
                        MapsActivity.mMap.addMarker(new MarkerOptions().position(latLng).title( str));
                        MapsActivity.mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng,10.2f));
                        MapsActivity.loadinglyt.setVisibility(View.GONE);
                        MapsActivity.progressBar.setVisibility(View.GONE);
                        address = addressList.get(0).getAddressLine(0);
                        mDatabaseReference.child(id).child("latitude").setValue(String.valueOf(latitude));
                        mDatabaseReference.child(id).child("longitude").setValue(String.valueOf(longitute));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    if (ActivityCompat.checkSelfPermission(MyServices.this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(MyServices.this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {


                        return;
                    }

                    MapsActivity.mMap.setMyLocationEnabled(true);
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

    public Notification getNotification() {

        // Below Android O the channel id is ignored, so an empty string is enough.
        String channelId = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? createChannel() : "";
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId);
        Notification notification = builder.setPriority(NotificationCompat.PRIORITY_LOW)
                .setCategory(NotificationCompat.CATEGORY_SERVICE)
                .setContentTitle(getString(R.string.app_name))
                .setContentText("Updating Location Info....")
                .setOngoing(true)
                .setSmallIcon(R.drawable.marker)
                .build();
        // startForeground posts a second build of the same builder under id 1. The returned
        // notification is the first build, and onStartCommand does not use it.
        startForeground(1, builder.build());

        return notification;
    }

    /**
     * Only reached on Android O and above. Creating a channel whose id already exists does not add
     * a second one, so every start can call this again. If the notification service is
     * unavailable, the service stops itself but the id is still returned.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private synchronized String createChannel() {

        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        String name = "snap map fake location ";
        String id = "snap map channel";

        int importance = NotificationManager.IMPORTANCE_LOW;

        NotificationChannel mChannel = new NotificationChannel(id, name, importance);

        mChannel.enableLights(true);
        mChannel.setLightColor(Color.BLUE);
        if (mNotificationManager != null) {
            mNotificationManager.createNotificationChannel(mChannel);
        } else {
            stopSelf();
        }
        return id;
    }

}
