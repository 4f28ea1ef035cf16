/*
 * Drives the app's account flows end to end under Robolectric, against the stub server that AppRun
 * starts: launching, logging in, three-page sign-up with an SMS code, and password reset. Each
 * test seeds StubServer users and rows, taps real views, and uses waitFor to turn the main looper
 * while Retrofit's background calls reach the server. Robolectric neither starts services nor
 * delivers activity results. So runFirstSync runs the sync service by hand, and the tests pass
 * results back to the login screen with receiveResult. Checks cover both the phone's database and
 * what the server stored.
 */
package com.peltatra.pro;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.internal.telephony.GsmAlphabet;
import com.google.gson.JsonObject;
import com.peltatra.pro.models.Profile;
import com.peltatra.pro.models.Water;
import com.peltatra.pro.server.StubServer;
import com.peltatra.pro.service.SyncInDBIntentService;
import com.peltatra.pro.signup.SignupActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.time.LocalDateTime;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Launch, log in, sign up and forgot password, from the launcher against the stub server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xxhdpi")
public class AccountJobsTest extends AppRun {

    /** Frames come at vsync times, so the FAB's endless spinner can't hold the looper. */
    @Before
    public void pauseFrames() {
        ShadowChoreographer.setPaused(true);
    }

    private DatabaseHelper db() {
        return ApplicationEx.getInstance().getDatabaseHelper();
    }

    @Test
    public void launchShowsSignInWithoutAProfileAndMainWithOne() throws Exception {
        db().clearUser();
        Activity first = launch();
        assertTrue(first instanceof LoginActivity);
        assertFalse(first.isFinishing());
        assertNull(shadowOf(first).getNextStartedActivity());

        // signedIn logs in through the real API, so the stored profile carries the server's CrnID.
        // The second launch loads it into Globals.profile and hands off to MainActivity.
        Profile stored = signedIn();
        Activity second = launch();
        assertTrue(second.isFinishing());
        assertEquals(stored.getCrnID(), Globals.profile.getCrnID());
        assertEquals(EMAIL, Globals.profile.getEmail());
        follow(second, MainActivity.class);
    }

    @Test
    public void logInStoresTheProfileAndRunsTheFirstSync() throws Exception {
        // An earlier user's row is stored and then cleared, so the log in below must end with the
        // new user's CrnID stored, not the old one.
        Profile earlier = new Profile(); // an earlier user of the phone, logged out
        earlier.setCrnID(9999);
        db().upsertProfile(earlier);
        db().clearUser();
        // addUser returns the new user's CrnID, and the server rows seeded below are keyed on it.
        long crn = StubServer.addUser("Asha Rao", EMAIL, "9876543210", PASSWORD);
        JsonObject glass = new JsonObject();
        glass.addProperty("ID", 91);
        glass.addProperty("Quantity", 1);
        glass.addProperty("Timestamp", LocalDateTime.now().format(StubServer.DATE));
        glass.addProperty("CrnID", crn);
        // One glass of water on the server dated now, so the first sync has a user row to bring
        // down; the check below expects it stored under this user.
        StubServer.rows(crn, "water").add(glass);
        JsonObject answer = new JsonObject();
        answer.addProperty("QID", 3);
        answer.addProperty("OPTID", "7");
        answer.addProperty("QANID", 77);
        answer.addProperty("CrnID", String.valueOf(crn));
        // The answer is keyed by question 3 and option "7", with the option id and CrnID sent as
        // strings; after the sync the lookup by those keys must find QANID 77.
        StubServer.rows(crn, "questionnaire").add(answer);
        LoginActivity login = (LoginActivity) launch();

        // A wrong password shows the server's message in a snackbar and stores no profile.
        logIn(login, EMAIL, "wrong-password");
        assertEquals("Invalid email or password.", snackbar(login));
        assertFalse(db().isProfilePresent());

        logIn(login, EMAIL, PASSWORD);
        // The profile is stored before the sync runs, while the progress dialog still shows 0 in
        // its message.
        waitFor(db()::isProfilePresent);
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        assertEquals(login.getString(R.string.login_sync_progress, "0"), shadowOf(progress).getMessage().toString());
        assertEquals(crn, db().getUserProfile().getCrnID());
        assertEquals(crn, Globals.profile.getCrnID());
        runFirstSync(login);
        assertFalse(progress.isShowing());
        assertTrue(db().getAllStrengths().size() > 0);
        assertTrue(db().getAllCardios().size() > 0);
        assertTrue(db().getAllAddress().size() > 0);
        assertEquals(77, db().getQuestionnaire(3, "7").getQanId());
        assertEquals(crn, db().getDao(Water.class).queryForAll().get(0).getCrnId());
        // The food catalogue is checked with waitFor rather than at once, letting its remaining
        // pages finish loading.
        waitFor(() -> db().getAllFoods().size() == 12); // the server's catalogue, three pages
        // follow consumes the next started intent and fails unless it targets MainActivity.
        follow(login, MainActivity.class);
    }

    @Test
    public void signUpThroughTheThreePagesThenTheFirstSync() throws Exception {
        db().clearUser();
        // This account makes the email typed at the second attempt below a duplicate.
        StubServer.addUser("Ravi Kumar", "ravi@example.com", "9000000001", "secret9");
        // A page closed while its email check runs drops the answer.
        ActivityController<SignupActivity> closed = Robolectric.buildActivity(SignupActivity.class).setup().visible();
        // Waits until the first page has been laid out before filling it.
        waitFor(() -> closed.get().findViewById(R.id.radio_female).isLaidOut());
        ((RadioButton) closed.get().findViewById(R.id.radio_female)).setChecked(true);
        type(closed.get(), R.id.text_input_edittext_name, "Asha Rao", R.id.text_input_edittext_email, "asha@example.com",
                R.id.text_input_edittext_phone, "9123456781", R.id.et_day, "01", R.id.et_month, "05", R.id.et_year, "1990");
        closed.get().findViewById(R.id.fab).performClick();
        closed.pause().stop().destroy();
        // Waits until the server has received the email check, so its answer comes back to a
        // destroyed page; settle then runs that callback, and the test goes on only if nothing
        // throws.
        waitFor(() -> StubServer.requests().toString().contains("email=asha"));
        settle();

        LoginActivity login = (LoginActivity) launch();
        // open taps the sign-up link, checks the request code and returns the screen once laid
        // out.
        SignupActivity signup = open(login, R.id.tv_login_signup, Constants.SIGNUP_ACTIVITY_REQUEST_CODE, SignupActivity.class);
        capture(signup, "SignupActivity");

        ((RadioButton) signup.findViewById(R.id.radio_female)).setChecked(true);
        // 29 February 1992 is a leap day, so the date is valid; the server later stores it as
        // midnight of that day.
        type(signup, R.id.text_input_edittext_name, "Meera Iyer", R.id.text_input_edittext_email, "ravi@example.com",
                R.id.text_input_edittext_phone, "9123456780", R.id.et_day, "29", R.id.et_month, "02", R.id.et_year, "1992");
        signup.findViewById(R.id.fab).performClick();
        // The error is set only when the duplicate check answers, so the test waits for it instead
        // of reading it at once.
        waitFor(() -> ((EditText) signup.findViewById(R.id.text_input_edittext_email)).getError() != null);
        assertEquals("Email already exists.", ((EditText) signup.findViewById(R.id.text_input_edittext_email)).getError().toString());

        // A server error on the mobile check is shown, and Next can be tapped again.
        type(signup, R.id.text_input_edittext_email, "meera@example.com");
        signup.findViewById(R.id.fab).performClick();
        // Polls for up to 3000 × 20 ms, that is 60 s, until the email check has reached the
        // server. The failure set next then hits the mobile check that follows it, not the email
        // check.
        for (int i = 0; i < 3000 && !StubServer.requests().toString().contains("email=meera"); i++) Thread.sleep(20);
        StubServer.fail("/Api/AppUser/Get", 500);
        // The snackbar shows the failing status code, 500.
        assertEquals("500", snackbar(signup));
        StubServer.fail("/Api/AppUser/Get", 0);
        // Once the failure is cleared, the same tap goes through and the second page appears.
        signup.findViewById(R.id.fab).performClick();
        shown(signup, R.id.radio_group_activity_level);

        ((RadioButton) signup.findViewById(R.id.radio_active)).setChecked(true);
        // Height, weight, waist and a matching password complete the second page; Next then moves
        // to the code page.
        type(signup, R.id.text_input_edittext_height, "162", R.id.text_input_edittext_weight, "58", R.id.text_input_edittext_signup_waist, "30",
                R.id.text_input_edittext_signup_password, "meera123", R.id.text_input_edittext_signup_cnfpassword, "meera123");
        signup.findViewById(R.id.fab).performClick();
        shown(signup, R.id.text_input_edittext_otp);
        // The code the server generated for this phone number.
        String otp = StubServer.otp("9123456780");

        // Types a code sure to differ from the real one: 111111 when the real code is 000000, else
        // 000000.
        type(signup, R.id.text_input_edittext_otp, otp.equals("000000") ? "111111" : "000000");
        signup.findViewById(R.id.fab).performClick();
        // With a condition that already holds, waitFor runs exactly one looper pass, enough for
        // the wrong-code error to be set.
        waitFor(() -> true);
        assertEquals("Invalid One Time Password", ((TextInputLayout) signup.findViewById(R.id.text_input_layout_otp)).getError().toString());
        capture(signup, "SignupActivity-code");
        assertFalse(signup.isFinishing());
        assertFalse(db().isProfilePresent());

        // Delivers the real code as an incoming SMS in the pdus extra. The page picks the code up
        // from it and finishes sign-up without another tap.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new byte[][]{smsPdu("AD-CELTEC", "Watch Your Health Otp : " + otp)}));
        waitFor(signup::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(signup).getResultCode());
        Profile stored = db().getUserProfile();
        // The server's copy is checked too: the email, the date of birth at midnight, and the
        // chosen password.
        JsonObject onServer = StubServer.user(stored.getCrnID());
        assertEquals("meera@example.com", onServer.get("Email").getAsString());
        assertEquals("1992-02-29T00:00:00", onServer.get("DateOfBirth").getAsString());
        assertEquals("meera123", StubServer.password(stored.getCrnID()));
        assertEquals("Meera Iyer", stored.getName());
        // The active radio button is stored as activity level 2.
        assertEquals(2, stored.getLevelOfActivity());

        // Robolectric does not hand a finished screen's result back, so it is passed to the login
        // screen by hand, which then starts the first sync.
        shadowOf(login).receiveResult(signup.getIntent(), Activity.RESULT_OK, null);
        runFirstSync(login);
        follow(login, MainActivity.class);
    }

    @Test
    public void forgotPasswordSendsTheMailOrShowsTheServersError() throws Exception {
        db().clearUser();
        StubServer.addUser("Asha Rao", EMAIL, "9876543210", PASSWORD);
        LoginActivity login = (LoginActivity) launch();
        ForgotPasswordActivity forgot = open(login, R.id.tv_login_forgot_password, Constants.FORGOTPASSWORD_ACTIVITY_REQUEST_CODE, ForgotPasswordActivity.class);
        capture(forgot, "ForgotPasswordActivity");

        // An unknown email gets the server's error in a snackbar, and the screen stays open.
        type(forgot, R.id.text_input_edittext_forgot_password, "nobody@example.com");
        forgot.findViewById(R.id.btn_submit).performClick();
        assertEquals("No account is registered with this email.", snackbar(forgot));
        assertFalse(forgot.isFinishing());

        type(forgot, R.id.text_input_edittext_forgot_password, EMAIL);
        forgot.findViewById(R.id.btn_submit).performClick();
        waitFor(forgot::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(forgot).getResultCode());
        // The email reaches the server as a query parameter, with @ encoded as %40.
        assertTrue(StubServer.requests().contains("GET /Api/AppUser/ForgotPassword?email=" + EMAIL.replace("@", "%40")));
        // The result is passed back by hand as in sign-up; the login screen then shows the
        // reset-mail message.
        shadowOf(login).receiveResult(forgot.getIntent(), Activity.RESULT_OK, null);
        assertEquals(login.getString(R.string.login_reset_mail_sent), snackbar(login));
    }

    // ---- helpers ----

    private void logIn(LoginActivity login, String email, String password) {
        type(login, R.id.text_input_edittext_login_email, email, R.id.text_input_edittext_login_password, password);
        login.findViewById(R.id.btn_login).performClick();
        // settle lets the login request finish and its callback run before the caller checks the
        // outcome.
        settle();
    }

    /** Runs the service the screen started (Robolectric does not start services) and waits for the main screen. */
    private void runFirstSync(Activity from) {
        // getNextStartedService consumes the intent the screen started; it must be the
        // server-to-local kind of sync.
        Intent sync = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(SyncInDBIntentService.class.getName(), sync.getComponent().getClassName());
        assertEquals(SyncInDBIntentService.SERVER_TO_LOCAL, sync.getStringExtra(Constants.SYNC_TYPE));
        // Runs the service's work on this thread; waitFor then turns the looper until the screen
        // finishes.
        Robolectric.buildIntentService(SyncInDBIntentService.class, sync).create().startCommand(0, 1);
        waitFor(from::isFinishing);
    }

    /** Taps a sign-in link, checks the request code it starts the screen for and shows that screen laid out. */
    private <T extends Activity> T open(LoginActivity login, int link, int requestCode, Class<T> type) {
        login.findViewById(link).performClick();
        // peek leaves the intent queued, so follow can still take it.
        assertEquals(requestCode, shadowOf(login).peekNextStartedActivityForResult().requestCode);
        T screen = follow(login, type);
        // Waits for the first layout, so views are measured before the test taps or captures them.
        waitFor(() -> screen.getWindow().getDecorView().isLaidOut());
        return screen;
    }

    /** Waits until the page with the view is laid out (the wizard's pages change after the FAB's animation). */
    private static void shown(Activity activity, int id) {
        waitFor(() -> activity.findViewById(id) != null && activity.findViewById(id).isLaidOut());
    }

    /** Types each text into the field with the id before it. */
    private static void type(Activity activity, Object... idsAndTexts) {
        // Arguments come as id, text pairs. An odd count throws ArrayIndexOutOfBoundsException,
        // and a view that is not an EditText throws ClassCastException.
        for (int i = 0; i < idsAndTexts.length; i += 2) {
            ((EditText) activity.findViewById((Integer) idsAndTexts[i])).setText((String) idsAndTexts[i + 1]);
        }
    }

    /** The text of the snackbar the screen shows, once it is shown. */
    private static String snackbar(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        // Snackbars here hang under the content view, inside the decor view, so the lookup starts
        // there and repeats until the looper has shown one.
        waitFor(() -> decor.findViewById(android.support.design.R.id.snackbar_text) != null);
        return ((TextView) decor.findViewById(android.support.design.R.id.snackbar_text)).getText().toString();
    }

    /** Runs the main looper, its clock (animations) and background work until the condition holds. */
    private static void waitFor(BooleanSupplier condition) {
        // The 60-second limit is wall-clock time, not looper time.
        long deadline = System.currentTimeMillis() + 60000;
        // The condition is checked only after a pass, so even one that already holds turns the
        // looper once.
        do {
            if (System.currentTimeMillis() > deadline) throw new AssertionError("timed out");
            // Advances the paused looper's clock by 200 ms each pass, running due posts and
            // animation frames.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            try {
                // A real sleep lets Retrofit's background threads and the stub server make
                // progress between passes.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Restores the interrupt flag instead of dropping it.
                Thread.currentThread().interrupt();
            }
        } while (!condition.getAsBoolean());
    }

    /** An SMS-DELIVER PDU (3GPP) from an alphanumeric sender, as the radio hands it to SMS_RECEIVED. */
    private static byte[] smsPdu(String from, String body) throws Exception {
        byte[] address = GsmAlphabet.stringToGsm7BitPacked(from);
        byte[] text = GsmAlphabet.stringToGsm7BitPacked(body);
        java.io.ByteArrayOutputStream pdu = new java.io.ByteArrayOutputStream();
        pdu.write(0x00);
        pdu.write(0x04);
        // The length byte comes from the sender's length: the nine-character sender gives (9 × 7 +
        // 3) / 4 = 16.
        pdu.write((from.length() * 7 + 3) / 4);
        pdu.write(0xD0);
        // The packed sender's leading count byte is skipped, since the length was written just
        // above.
        pdu.write(address, 1, address.length - 1);
        pdu.write(0x00);
        pdu.write(0x00);
        pdu.write(new byte[]{0x52, 0x10, 0x10, 0x21, 0x43, 0x65, 0x00}, 0, 7);
        // The body is written whole, its leading count byte included.
        pdu.write(text, 0, text.length);
        return pdu.toByteArray();
    }
}
