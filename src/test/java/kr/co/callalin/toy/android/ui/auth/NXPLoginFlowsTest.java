/*
 * Drives the login select dialog through its own views, with NPAccountServer holding the accounts
 * each test registers and the shared session recording who is logged in. Each test registers
 * accounts with a Mark, opens the dialog through show, and taps buttons found by login-type tag or
 * by id. It then checks the results gathered by the listener, the session, toasts, alerts and
 * started intents. setUp clears the server and sets the session npsn to 0 before each test, since
 * both come from getInstance and keep their state across tests.
 */
package kr.co.callalin.toy.android.ui.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.session.model.NXToySession;
import com.callalin.npaccount.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kr.co.callalin.android.sns.NPAccountServer;
import kr.co.callalin.android.sns.NPAccountServer.Mark;
import kr.co.callalin.mdev.android.view.NXInputEditView;
import kr.co.callalin.toy.listener.NPListener;

/** The login outcomes of the dialog, reached by tapping its own views. */
@RunWith(RobolectricTestRunner.class)
public class NXPLoginFlowsTest {
    /**
     * Plain int values of the two login types. The dialog gets them as its type list and tags each
     * button with its value, so findViewWithTag(GOOGLE) finds the Google button.
     */
    private static final int GOOGLE = NXToyLoginType.LoginTypeGoogle.getValue();
    private static final int FACEBOOK = NXToyLoginType.LoginTypeFaceBook.getValue();

    private final NPAccountServer server = NPAccountServer.getInstance();
    /**
     * Taken once per test instance; the assertions read npsn and type from this object after each
     * login.
     */
    private final NXToySession session = NXToySessionManager.getInstance().getSession();
    /**
     * Every result the listener receives, in order. An empty list means no result was delivered.
     */
    private final List<NXToyResult> results = new ArrayList<NXToyResult>();
    private Activity activity;
    private NXPLoginSelectDialog dialog;

    @Before
    public void setUp() {
        server.clear();
        // Zero is the logged-out value that the channeling and verification tests expect to find
        // unchanged.
        session.setNpsn(0);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Each call makes a new dialog offering Google and Facebook and stores it in the dialog field,
     * so assertLoggedIn always checks the latest one. When tpaMode is true the Nexon id and
     * password form is shown. The idle runs the fragment transaction, so getView is not null on
     * return.
     */
    private View show(boolean tpaMode) {
        dialog = NXPLoginSelectDialog.newInstance(activity, Arrays.asList(GOOGLE, FACEBOOK), tpaMode);
        dialog.setResultListener(new NPListener() {
            @Override
            public void onResult(NXToyResult result) {
                results.add(result);
            }
        });
        dialog.show(activity.getFragmentManager(), NXPLoginSelectDialog.TAG);
        idle();
        return dialog.getView();
    }

    private static void idle() {
        // Past the click listeners' repeat guard, and runs what was posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static void click(View view) {
        // performClick returns true only when a click listener is attached, so tapping a view with
        // no handler fails the test instead of passing silently.
        assertTrue(view.performClick());
        idle();
    }

    private static NXInputEditView field(View root, int id) {
        return (NXInputEditView) root.findViewById(id);
    }

    /**
     * Both fields are filled before the tap because the login button is enabled only while both
     * hold text.
     */
    private static void nexonLogin(View root, String id, String password) {
        field(root, R.id.etIdInput).setText(id);
        field(root, R.id.etPasswordInput).setText(password);
        click(root.findViewById(R.id.nplogin_login_btn));
    }

    private void assertLoggedIn(long npsn, int type) {
        // Only the latest result is checked, so earlier failures or logins in the same test do not
        // affect this assertion.
        NXToyResult result = results.get(results.size() - 1);
        assertEquals(0, result.errorCode);
        assertEquals(activity.getString(R.string.npres_loginsuccess), result.errorText);
        assertEquals(npsn, session.getNpsn());
        assertEquals(type, session.getType());
        // After dismissal getDialog can be null, so a missing dialog and a hidden one both count
        // as closed.
        assertTrue(dialog.getDialog() == null || !dialog.getDialog().isShowing());
    }

    @Test
    public void defaultLoginToastsItsFailureThenSucceeds() {
        // registerAccount returns the npsn that a successful login is expected to put in the
        // session.
        long google = server.registerAccount(GOOGLE, Mark.NONE);
        View root = show(false);

        // Facebook has no registered account. The failure is toasted with its error code in
        // parentheses, no result reaches the listener, and the dialog stays on screen for another
        // try.
        click(root.findViewWithTag(FACEBOOK));
        assertEquals("No account is registered for this login type.(" + NXToyErrorCode.NOT_EXIST_USER.getCode() + ")",
                ShadowToast.getTextOfLatestToast());
        assertTrue(results.isEmpty());
        assertEquals(View.VISIBLE, root.getVisibility());

        click(root.findViewWithTag(GOOGLE));
        // Exactly one result: the failed Facebook tap added none.
        assertEquals(1, results.size());
        assertLoggedIn(google, GOOGLE);
    }

    @Test
    public void withdrawnAccountIsRecoveredAndAnotherUserIsResolved() {
        // A withdrawn account still ends in a successful login with its own npsn.
        long google = server.registerAccount(GOOGLE, Mark.WITHDRAWN);
        long facebook = server.registerAccount(FACEBOOK, Mark.NONE);

        click(show(false).findViewWithTag(GOOGLE));
        assertLoggedIn(google, GOOGLE);

        // The session now holds the Google user, so this login needs resolving.
        click(show(false).findViewWithTag(FACEBOOK));
        assertLoggedIn(facebook, FACEBOOK);
        // One result for each of the two successful logins.
        assertEquals(2, results.size());
    }

    @Test
    public void channelingAnswerShowsAgreeAlertThatOpensItsUrl() {
        // With this mark the login answers with an agreement alert instead of finishing. Its
        // positive button opens CHANNELING_URL with the npsn as query, while no result is sent and
        // the session npsn stays 0.
        long google = server.registerAccount(GOOGLE, Mark.NEED_CHANNELING_AGREE);
        click(show(false).findViewWithTag(GOOGLE));

        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        click(alert.getButton(AlertDialog.BUTTON_POSITIVE));

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(NPAccountServer.CHANNELING_URL + "?npsn=" + google, intent.getDataString());
        assertTrue(results.isEmpty());
        assertEquals(0, session.getNpsn());
    }

    @Test
    public void nexonFormNeedsNetworkShowsErrorsInlineAndKeepsTheId() {
        long nexon = server.registerNexonAccount("player1", "secret", Mark.NONE);
        View root = show(true);
        NXInputEditView password = field(root, R.id.etPasswordInput);
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Saved so the original network can be restored once the offline case is done.
        NetworkInfo network = connectivity.getActiveNetworkInfo();

        // With no active network the login stops at a network toast and leaves the typed password
        // in place.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        nexonLogin(root, "player1", "wrong");
        assertEquals(activity.getString(R.string.npres_check_network), ShadowToast.getTextOfLatestToast());
        assertEquals("wrong", password.getText());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        // The field still holds "wrong", so this retry reaches the server. The error appears in
        // the password view's second child and the password is cleared.
        click(root.findViewById(R.id.nplogin_login_btn));
        assertEquals("The password is wrong.", ((TextView) password.getChildAt(1)).getText().toString());
        assertEquals("", password.getText());
        assertTrue(results.isEmpty());

        nexonLogin(root, "player1", "secret");
        assertLoggedIn(nexon, NXToyLoginType.LoginTypeNXCom.getValue());
        // A fresh dialog in tpa mode pre-fills the id of the last successful Nexon login.
        assertEquals("player1", field(show(true), R.id.etIdInput).getText());
    }

    @Test
    public void needAuthAnswerAsksThenOpensTheVerificationPage() {
        // NEED_AUTH makes the login ask first. Confirming opens a verification page titled
        // "Account verification", and still no result is sent and no session is set.
        server.registerNexonAccount("player2", "secret", Mark.NEED_AUTH);
        nexonLogin(show(true), "player2", "secret");

        click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        AlertDialog page = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(page.isShowing());
        assertEquals("Account verification", shadowOf(page).getTitle().toString());
        assertTrue(results.isEmpty());
        assertEquals(0, session.getNpsn());
    }
}
