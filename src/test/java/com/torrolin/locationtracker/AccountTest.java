/*
 * Drives each account screen under Robolectric. The helpers type into fields, click, drain the
 * main looper, and then read the next started activity, a view's text or a database node;
 * LocationTest imports the same helpers. The splash tests join or interrupt the splash's
 * waitThread, so that its delayed start has either happened or been stopped before they assert.
 * createUserWithEmailAndPassword also signs the new user in, which the splash and log-in tests
 * rely on.
 */
package com.torrolin.locationtracker;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/**
 * Splash, landing, sign up, log in and password reset. The auth and database stand-ins live for the
 * whole run, so each test uses its own emails and numbers.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Uses a one-element array because the anonymous listener can only capture an effectively
     * final local; the result stays null if no snapshot is delivered.
     */
    static DataSnapshot read(String path) {
        DataSnapshot[] out = new DataSnapshot[1];
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                out[0] = snapshot;
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        // Firebase callbacks are posted to the main looper; without this idle, out[0] would still
        // be null on return.
        shadowOf(getMainLooper()).idle();
        return out[0];
    }

    static String next(Activity activity) {
        // Removes and returns the oldest queued start, so each call consumes one; it throws
        // NullPointerException if nothing was started.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * performClick runs the listener at once; the idle then delivers work it posted, such as Auth
     * or database completion callbacks.
     */
    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private static String splashOpens() throws InterruptedException {
        Splash_Screen splash = Robolectric.buildActivity(Splash_Screen.class).setup().get();
        // Waits for the splash's own thread to finish, so its start call has happened before
        // next() looks.
        splash.waitThread.join();
        return next(splash);
    }

    @Test
    public void splashOpensLandingWhenSignedOutAndMapsWhenSignedIn() throws Exception {
        // Clears FirebaseAuth's private currentUser by reflection, so the splash sees nobody
        // signed in whatever earlier tests left.
        Field current = FirebaseAuth.class.getDeclaredField("currentUser");
        current.setAccessible(true);
        current.set(FirebaseAuth.getInstance(), null);
        assertEquals(LoSI_page.class.getName(), splashOpens());

        // Creating the user signs it in, so the same splash now opens MapsActivity.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("splash@example.com", "secret1");
        assertEquals(MapsActivity.class.getName(), splashOpens());

        ActivityController<Splash_Screen> left = Robolectric.buildActivity(Splash_Screen.class).setup();
        // Empties the start queue, so only a start made after destroy could show up in the null
        // check.
        shadowOf(left.get()).clearNextStartedActivities();
        left.pause().stop().destroy();
        left.get().waitThread.join();
        assertNull(shadowOf(left.get()).getNextStartedActivity());
    }

    @Test
    public void refusedPermissionsWithRationaleAskAgainFromTheDialog() {
        Splash_Screen splash = Robolectric.buildActivity(Splash_Screen.class).setup().get();
        // Stops the splash's wait, so it starts no screen during this test.
        splash.waitThread.interrupt();
        // Keeps the request made during setup so it can be told apart from the repeat request.
        Object firstRequest = shadowOf(splash).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(ACCESS_FINE_LOCATION, true);

        // Both permissions are reported denied, with a rationale wanted for fine location, which
        // leads to the toast and the dialog.
        splash.onRequestPermissionsResult(200, new String[]{ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION}, new int[]{PERMISSION_DENIED, PERMISSION_DENIED});
        assertTrue(ShadowToast.showedToast("Permission Denied, You must need to turn on location services on."));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();

        assertNotSame(firstRequest, shadowOf(splash).getLastRequestedPermission());
        // Coarse location is the second permission in the repeated request.
        assertEquals(ACCESS_COARSE_LOCATION, shadowOf(splash).getLastRequestedPermission().requestedPermissions[1]);
    }

    @Test
    public void landingLeadsToLogInAndSignUpWhoseBackArrowReturns() {
        LoSI_page landing = Robolectric.buildActivity(LoSI_page.class).setup().get();
        click(landing, R.id.LoSI_loginbtn);
        assertEquals(LoginActivity.class.getName(), next(landing));
        // A fresh landing screen is needed because the click finished the first one.
        landing = Robolectric.buildActivity(LoSI_page.class).setup().get();
        click(landing, R.id.LoSI_signupbtn);
        assertEquals(SignupActivity.class.getName(), next(landing));

        SignupActivity signup = Robolectric.buildActivity(SignupActivity.class).setup().get();
        click(signup, R.id.backbtn);
        assertEquals(LoSI_page.class.getName(), next(signup));
    }

    /**
     * Fills the four sign-up fields and submits; the returned activity is inspected for errors or
     * the next start.
     */
    private static SignupActivity signUp(String name, String email, String mobile, String password) {
        SignupActivity signup = Robolectric.buildActivity(SignupActivity.class).setup().get();
        type(signup, R.id.S_username, name);
        type(signup, R.id.S_email, email);
        type(signup, R.id.S_phoneno, mobile);
        type(signup, R.id.S_password, password);
        click(signup, R.id.S_Signupbtn);
        return signup;
    }

    @Test
    public void signUpStoresTheProfileAndOpensLogIn() {
        // Each test uses its own email and number, so it does not collide with data that earlier
        // tests left.
        SignupActivity signup = signUp("Asha Rao", "asha@example.com", "9000000001", "secret1");

        assertEquals(LoginActivity.class.getName(), next(signup));
        DataSnapshot profile = read("UserData/" + FirebaseAuth.getInstance().getCurrentUser().getUid());
        assertEquals("9000000001", profile.child("phoneno").getValue(String.class));
        assertEquals("Asha Rao", profile.child("name").getValue(String.class));
        // Sharing is stored as the string "false", not a boolean.
        assertEquals("false", profile.child("isShareLocation").getValue(String.class));
        assertEquals(View.GONE, signup.findViewById(R.id.errorlyt).getVisibility());
        // The number saved under "mobilenooo" is what MapsActivity later reads as phoneno.
        assertEquals("9000000001", signup.getSharedPreferences("MY_PREF", Context.MODE_PRIVATE).getString("mobilenooo", null));
    }

    @Test
    public void signUpRefusesATakenNumberAWeakPasswordAndOffline() {
        // Seeds another user whose number 9000000002 the next sign-up reuses, so the
        // duplicate-number lookup finds it; the expected text has two spaces and must match
        // exactly.
        FirebaseDatabase.getInstance().getReference("UserData").child("taken").setValue(new UserData("taken", "Bo", "bo@example.com", "9000000002"));
        assertEquals("Number Already  Exists!!", text(signUp("Cy", "cy@example.com", "9000000002", "secret1"), R.id.Errortxt));
        // Here the number is unique, so the sign-up gets past the number check and fails on the
        // password "123".
        assertEquals("Weak Password !!", text(signUp("Di", "di@example.com", "9000000003", "123"), R.id.Errortxt));

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes sign-up report no connection in a dialog instead of
        // contacting Firebase.
        shadowOf(cm).setActiveNetworkInfo(null);
        signUp("Ed", "ed@example.com", "9000000004", "secret1");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("You are not connected to the network.", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    private static LoginActivity logIn(String email, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.L_email, email);
        type(login, R.id.L_password, password);
        click(login, R.id.L_loginbtn);
        return login;
    }

    @Test
    public void logInOpensMapsAndRefusesAWrongPassword() {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("lee@example.com", "secret1");
        assertEquals("Invalid Email or Password !!", text(logIn("lee@example.com", "secret2"), R.id.L_Errortxt));
        // Fails the pattern check before any Auth call, so the wrong-password message above is
        // replaced by this one.
        assertEquals("Please enter valid email address", text(logIn("lee@", "secret1"), R.id.L_Errortxt));
        assertEquals(MapsActivity.class.getName(), next(logIn("lee@example.com", "secret1")));
    }

    @Test
    public void passwordResetOpensLogInForAKnownEmailOnly() {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("fay@example.com", "secret1");
        ForgotPassword forgot = Robolectric.buildActivity(ForgotPassword.class).setup().get();
        type(forgot, R.id.F_email, "nobody@example.com");
        click(forgot, R.id.Forgotbtn);
        // An unknown address leaves the screen open with this error.
        assertEquals("Email Not Exists!!!", text(forgot, R.id.F_Errortxt1));

        type(forgot, R.id.F_email, "fay@example.com");
        click(forgot, R.id.Forgotbtn);
        assertEquals(LoginActivity.class.getName(), next(forgot));
        // The expected toast text ends with a space, which must match exactly.
        assertEquals("Password Link send to your registered email. ", ShadowToast.getTextOfLatestToast());
    }
}
