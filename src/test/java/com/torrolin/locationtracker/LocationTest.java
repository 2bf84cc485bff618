/*
 * Runs the location features on a simulated phone. The @Before method grants both location
 * permissions and enables the network provider. fix() pushes a network-provider Location into the
 * shadow LocationManager and drains the main looper, and PhoneGeocoder answers every geocoder
 * lookup. Tests check marker text read from the map views, visibility, toasts and database nodes,
 * and use idleFor to let 15 and 20 s timers fire. Counting the registered location listeners shows
 * that updates stop after destroy or Stop.
 */
package com.torrolin.locationtracker;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.os.Looper.getMainLooper;
import static com.torrolin.locationtracker.AccountTest.click;
import static com.torrolin.locationtracker.AccountTest.next;
import static com.torrolin.locationtracker.AccountTest.read;
import static com.torrolin.locationtracker.AccountTest.text;
import static com.torrolin.locationtracker.AccountTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** Own location, sharing and tracking a friend, on a phone with location granted and on. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LocationTest.PhoneGeocoder.class)
public class LocationTest {

    /** The phone's geocoder (the host's part): one address for each position but the open sea at 0,0. */
    @Implements(Geocoder.class)
    public static class PhoneGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // Position 0,0 yields no address, which lets tests cover a fix that cannot be
            // geocoded, as in the friend at 0,0 below whose address text becomes empty.
            if (latitude == 0 && longitude == 0) {
                return Collections.emptyList();
            }
            // Own markers come out as "Springfield,12345" (locality and postal code) and friend
            // markers as "1 Main St,12345" (address line and postal code), according to the
            // assertions below.
            Address address = new Address(Locale.US);
            address.setLocality("Springfield");
            address.setPostalCode("12345");
            address.setAddressLine(0, "1 Main St");
            return Collections.singletonList(address);
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    private final DatabaseReference users = FirebaseDatabase.getInstance().getReference("UserData");

    @Before
    public void phoneWithLocation() {
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
    }

    private void fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        shadowOf(locationManager).simulateLocation(location);
        // Drains the main looper so listener callbacks and the Firebase writes they trigger finish
        // before assertions.
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void ownLocationIsMarkedStoredAndKeptInTheForeground() {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("me@example.com", "secret1");
        String id = FirebaseAuth.getInstance().getCurrentUser().getUid();
        MapsActivity maps = Robolectric.buildActivity(MapsActivity.class).setup().get();
        // MapsActivity's start request is only recorded, so the test builds the service itself
        // from that same intent.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(MyServices.class.getName(), started.getComponent().getClassName());
        // Start flags 0, start id 1.
        ServiceController<MyServices> controller = Robolectric.buildService(MyServices.class, started).create().startCommand(0, 1);
        MyServices service = controller.get();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals(R.drawable.marker, notification.getSmallIcon().getResId());

        // Fix 12.5,77.25 must produce the marker "Springfield,12345 at 12.5,77.25", hide the
        // overlay and store "12.5" and "77.25" as strings.
        fix(12.5, 77.25);

        assertTrue(text(maps, R.id.map).contains("Marker: Springfield,12345 at 12.5,77.25"));
        assertEquals(View.GONE, maps.findViewById(R.id.loadinglyt).getVisibility());
        assertEquals("12.5", read("UserData/" + id + "/latitude").getValue(String.class));
        assertEquals("77.25", read("UserData/" + id + "/longitude").getValue(String.class));
        service.onTaskRemoved(null);
        // Removing the task must leave an alarm scheduled.
        assertNotNull(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());

        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(20));
        // After 20 s, exactly one listener must still be registered, so any re-registration must
        // not add a second one.
        assertEquals(1, shadowOf(locationManager).getLocationUpdateListeners().size());
        fix(0, 0);
        // A fix with no address is still stored, here as "0.0", so storing does not depend on the
        // geocoder.
        assertEquals("0.0", read("UserData/" + id + "/latitude").getValue(String.class));
        controller.destroy();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(20));
        // Destroying the service must remove every location listener.
        assertTrue(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void sharingSwitchStoresTrueThenFalse() {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("share@example.com", "secret1");
        String path = "UserData/" + FirebaseAuth.getInstance().getCurrentUser().getUid() + "/isShareLocation";
        MapsActivity maps = Robolectric.buildActivity(MapsActivity.class).setup().get();
        click(maps, R.id.shareSwitch);
        assertEquals("true", read(path).getValue(String.class));
        click(maps, R.id.shareSwitch);
        assertEquals("false", read(path).getValue(String.class));
    }

    private ActivityController<FrndLocation> openFrndLocation(String ownNumber) {
        // commit() writes synchronously, so MapsActivity's onCreate reads this number as its own.
        app.getSharedPreferences("MY_PREF", Context.MODE_PRIVATE).edit().putString("mobilenooo", ownNumber).commit();
        MapsActivity maps = Robolectric.buildActivity(MapsActivity.class).setup().get();
        click(maps, R.id.frndBtn);
        // Opens FrndLocation with the very intent MapsActivity started.
        return Robolectric.buildActivity(FrndLocation.class, shadowOf(maps).getNextStartedActivity()).setup();
    }

    private void friend(String id, String name, String number, String sharing) {
        // The whole UserData object goes first, because setValue replaces all children of the
        // node; writing it after the three lines below would erase them.
        users.child(id).setValue(new UserData(id, name, id + "@example.com", number));
        users.child(id).child("isShareLocation").setValue(sharing);
        users.child(id).child("latitude").setValue("12.97");
        users.child(id).child("longitude").setValue("77.59");
    }

    private static void search(FrndLocation frnd, String number) {
        type(frnd, R.id.frnd_phone_editText, number);
        click(frnd, R.id.frnd_phone_btn);
    }

    @Test
    public void aSharingFriendIsTrackedAfterAMissAndStopResets() {
        friend("ravi", "Ravi Kumar", "9111111111", "true");
        ActivityController<FrndLocation> controller = openFrndLocation("9222222222");
        FrndLocation frnd = controller.get();
        search(frnd, "9333333333");
        assertEquals("User Not Exists", ShadowToast.getTextOfLatestToast());

        type(frnd, R.id.frnd_phone_editText, "9111111111");
        // Two taps before the looper drains; the single listener asserted later shows that a
        // double tap starts tracking only once.
        frnd.findViewById(R.id.frnd_phone_btn).performClick();
        click(frnd, R.id.frnd_phone_btn);
        assertEquals("Ravi Kumar", text(frnd, R.id.phoneNameText));
        // "RK" comes from the first letters of "Ravi" and "Kumar".
        assertEquals("RK", text(frnd, R.id.initialLetter1));
        assertEquals("9111111111", text(frnd, R.id.phoneTrackingTxt));
        assertEquals(View.VISIBLE, frnd.findViewById(R.id.cardview1).getVisibility());
        fix(1, 2);
        assertEquals("1 Main St", text(frnd, R.id.frndtxt));
        // The marker sits at the friend's stored 12.97,77.59, not at the phone's own fix 1,2,
        // which only triggers the refresh.
        assertTrue(text(frnd, R.id.map1).contains("Marker: 1 Main St,12345 at 12.97,77.59"));
        users.child("ravi").child("latitude").setValue("13.5");
        // Waits 15 s so the next fix picks up the changed latitude 13.5.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(15));
        fix(1, 2);
        assertTrue(text(frnd, R.id.map1).contains("Marker: 1 Main St,12345 at 13.5,77.59"));
        assertEquals(1, shadowOf(locationManager).getLocationUpdateListeners().size());
        users.child("ravi").child("latitude").setValue("0");
        users.child("ravi").child("longitude").setValue("0");
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(15));
        fix(1, 2);
        // The friend's stored 0,0 gets no address, so the address text is emptied.
        assertEquals("", text(frnd, R.id.frndtxt));
        frnd.onBackPressed();
        // Back is refused while tracking is active.
        assertEquals("Not Allowed while tracking.you need to stop tracking.", ShadowToast.getTextOfLatestToast());

        click(frnd, R.id.stopBtn);
        assertEquals(View.GONE, frnd.findViewById(R.id.cardview1).getVisibility());
        assertEquals(View.VISIBLE, frnd.findViewById(R.id.frnd_phone_editText).getVisibility());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(15));
        // Still hidden after 15 s, so no leftover timer brings the card back after Stop.
        assertEquals(View.GONE, frnd.findViewById(R.id.cardview1).getVisibility());
        assertTrue(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());

        search(frnd, "9111111111");
        controller.pause().stop().destroy();
        // Destroying the activity mid-tracking must also leave no listener after 15 s.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertTrue(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void trackingRefusesShortOwnAndNotSharingNumbers() {
        friend("mia", "Mia  Lee", "9444444444", "false");
        FrndLocation frnd = openFrndLocation("9555555555").get();
        type(frnd, R.id.frnd_phone_editText, "12345");
        // The error appears while typing, with no click, and the button stays disabled for a
        // number that is too short.
        assertEquals("Please Enter Valid Phone No", ((EditText) frnd.findViewById(R.id.frnd_phone_editText)).getError().toString());
        assertFalse(frnd.findViewById(R.id.frnd_phone_btn).isEnabled());

        search(frnd, "9555555555");
        assertEquals("You cannot track yourself!!!", ShadowToast.getTextOfLatestToast());
        search(frnd, "9444444444");
        assertEquals("Friend must turn on share location", ShadowToast.getTextOfLatestToast());
        frnd.onBackPressed();
        // When not tracking, back opens MapsActivity.
        assertEquals(MapsActivity.class.getName(), next(frnd));
    }
}
