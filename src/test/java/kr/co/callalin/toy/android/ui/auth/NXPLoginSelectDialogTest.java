/*
 * Checks the login select dialog's layout and controls in default and tpa mode. show passes the
 * given types and flag to newInstance, collects results and shows the dialog under TAG. Default
 * mode puts one button per supported type directly in midContainer, ordered differently from the
 * input. Tpa mode adds the Nexon id and password form and wraps each social button in a white
 * LinearLayout. The other tests cover the close button, back during a login, rotation, the login
 * button's enabled state and a tag that is not a number.
 */
package kr.co.callalin.toy.android.ui.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.npaccount.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kr.co.callalin.android.sns.NPAccountServer;
import kr.co.callalin.android.sns.nxcom.NPNexonCom;
import kr.co.callalin.mdev.android.view.NXInputEditView;
import kr.co.callalin.npaccount.auth.NXPProviderManager;

@RunWith(RobolectricTestRunner.class)
public class NXPLoginSelectDialogTest {
    /**
     * Login-type values used both as dialog arguments and as the button tags the tests compare.
     */
    private static final int FB = NXToyLoginType.LoginTypeFaceBook.getValue();
    private static final int GOOGLE = NXToyLoginType.LoginTypeGoogle.getValue();
    private static final int NAVER = NXToyLoginType.LoginTypeNaver.getValue();
    private static final int GUEST = NXToyLoginType.LoginTypeGuest.getValue();
    private static final int TWITTER = NXToyLoginType.LoginTypeTwitter.getValue();

    private Activity activity;
    /**
     * Results handed to the listener by results::add, in the order they arrive.
     */
    private final List<NXToyResult> results = new ArrayList<>();

    @Before
    public void setUp() {
        NPAccountServer.getInstance().clear();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Varargs of Integer, so Arrays.asList yields the List<Integer> that newInstance takes.
     * Calling show(true) with no types leaves only the form.
     */
    private NXPLoginSelectDialog show(boolean tpa, Integer... types) {
        NXPLoginSelectDialog dialog = NXPLoginSelectDialog.newInstance(activity, Arrays.asList(types), tpa);
        dialog.setResultListener(results::add);
        dialog.show(activity.getFragmentManager(), NXPLoginSelectDialog.TAG);
        idle();
        return dialog;
    }

    /**
     * Runs only tasks already due, without moving the clock, unlike tap.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the view after the click-swallowing interval has passed. */
    private static void tap(View v) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        v.performClick();
        idle();
    }

    /**
     * Searches the dialog's window rather than the fragment view. T is inferred from the
     * assignment, so a wrong type throws ClassCastException at the call site.
     */
    private static <T extends View> T find(NXPLoginSelectDialog dialog, int id) {
        return dialog.getDialog().findViewById(id);
    }

    private static String text(View v) {
        // NXInputEditView returns a String from getText; every other view is read as a TextView.
        return v instanceof NXInputEditView ? ((NXInputEditView) v).getText() : ((TextView) v).getText().toString();
    }

    @Test
    public void l1DefaultModeShowsSortedButtonsWithTitleAndGuide() {
        // Input order is scrambled, and Kakao is included to show that a type without a selector
        // is dropped.
        NXPLoginSelectDialog dialog = show(false, GUEST, NXToyLoginType.LoginTypeKakao.getValue(), FB, GOOGLE, TWITTER);

        assertEquals("Log in", text(find(dialog, R.id.tvLoginTitleArea)));
        assertEquals(activity.getString(R.string.np_login_guide_msg), text(find(dialog, R.id.tvMessageArea)));
        LinearLayout mid = find(dialog, R.id.midContainer);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < mid.getChildCount(); i++) {
            labels.add(text(mid.getChildAt(i)));
        }
        // Kakao has no selector, so it gets no button.
        assertEquals(Arrays.asList("Google", "Facebook", "Twitter", "Guest"), labels);
        // The tag is the Integer type value, the same value findViewWithTag looks for in the flow
        // tests.
        assertEquals(GOOGLE, mid.getChildAt(0).getTag());
    }

    @Test
    public void l2TpaModeShowsFormCachedIdWrappedSocialButtonsAndServicePages() {
        // The provider manager is initialised so the NXCom provider exists. Its cached id "alice"
        // should then pre-fill the id field.
        NXPProviderManager.getInstance().init(activity);
        NPNexonCom nexonCom = (NPNexonCom) NXPProviderManager.getInstance().getProvider(NXToyLoginType.LoginTypeNXCom.getValue());
        nexonCom.setCachedNexonAccountId("alice");
        // Six types are given but only four buttons follow: Twitter and NaverChannel have no tpa
        // selector in NPLoginUIUtil.
        NXPLoginSelectDialog dialog = show(true, TWITTER, GUEST, NAVER, NXToyLoginType.LoginTypeNaverChannel.getValue(), GOOGLE, FB);

        assertEquals("alice", text(find(dialog, R.id.etIdInput)));
        // Disabled because the password field is still empty.
        assertFalse(find(dialog, R.id.nplogin_login_btn).isEnabled());
        LinearLayout mid = find(dialog, R.id.midContainer);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < mid.getChildCount(); i++) {
            LinearLayout wrapper = (LinearLayout) mid.getChildAt(i);
            assertEquals(Color.WHITE, ((ColorDrawable) wrapper.getBackground()).getColor());
            labels.add(text(wrapper.getChildAt(0)));
        }
        assertEquals(Arrays.asList("Facebook", "Google", "Naver", "Guest"), labels);

        // Parallel arrays: tapping each page button opens an alert whose title must match the
        // entry with the same index.
        int[] pages = {R.id.nplogin_join_btn, R.id.nplogin_searchid_btn, R.id.nplogin_searchpw_btn};
        String[] titles = {"Sign up", "Find ID", "Find password"};
        for (int i = 0; i < pages.length; i++) {
            tap(find(dialog, pages[i]));
            assertEquals(titles[i], shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        }
    }

    @Test
    public void l3CloseButtonSendsCancelAndCloses() {
        NXPLoginSelectDialog dialog = show(false, GOOGLE);

        // Closing sends one LOGIN_USER_CANCELED result and removes the fragment from the manager.
        tap(find(dialog, R.id.closeBtn));

        assertEquals(1, results.size());
        assertEquals(NXToyErrorCode.LOGIN_USER_CANCELED.getCode(), results.get(0).errorCode);
        assertEquals("login canceled", results.get(0).errorText);
        assertNull(activity.getFragmentManager().findFragmentByTag(NXPLoginSelectDialog.TAG));
    }

    @Test
    public void l4RotationSwapsLayoutsAndKeepsTypedId() {
        NXPLoginSelectDialog dialog = show(true, GOOGLE);
        ((NXInputEditView) find(dialog, R.id.etIdInput)).setText("bob");

        // The new configuration is handed to the dialog by calling onConfigurationChanged
        // directly. In landscape the scroll view sits to the right of the form, and in portrait
        // the RIGHT_OF rule is 0, meaning unset. The typed id survives both swaps.
        RuntimeEnvironment.setQualifiers("+land");
        dialog.onConfigurationChanged(new Configuration(activity.getResources().getConfiguration()));
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) find(dialog, R.id.login_select_scrollview).getLayoutParams();
        assertEquals(R.id.nplogin_form, params.getRules()[RelativeLayout.RIGHT_OF]);
        assertEquals("bob", text(find(dialog, R.id.etIdInput)));

        RuntimeEnvironment.setQualifiers("+port");
        dialog.onConfigurationChanged(new Configuration(activity.getResources().getConfiguration()));
        params = (RelativeLayout.LayoutParams) find(dialog, R.id.login_select_scrollview).getLayoutParams();
        assertEquals(0, params.getRules()[RelativeLayout.RIGHT_OF]);
        assertEquals("bob", text(find(dialog, R.id.etIdInput)));
    }

    @Test
    public void loginButtonEnabledOnlyWithIdAndPassword() {
        NXPLoginSelectDialog dialog = show(true);
        NXInputEditView id = find(dialog, R.id.etIdInput);
        NXInputEditView pw = find(dialog, R.id.etPasswordInput);
        Button login = find(dialog, R.id.nplogin_login_btn);

        // The enabled state is recomputed on every change to either field, and it is true only
        // while both are nonempty.
        id.setText("carol");
        assertFalse(login.isEnabled());
        pw.setText("secret");
        assertTrue(login.isEnabled());
        id.setText("");
        assertFalse(login.isEnabled());
        id.setText("carol");
        assertTrue(login.isEnabled());
        pw.setText("");
        assertFalse(login.isEnabled());
    }

    @Test
    public void backIsIgnoredWhileLoginRunsThenCancels() {
        NXPLoginSelectDialog dialog = show(false, GOOGLE);
        LinearLayout mid = find(dialog, R.id.midContainer);

        // The account server answers on the main looper, so the login runs until it is idled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Clicked without idling, so the login is still pending: progress shows and back neither
        // closes the dialog nor sends a result.
        mid.getChildAt(0).performClick();
        assertTrue(dialog.isShowingProgressDialog());
        dialog.getDialog().onBackPressed();
        assertTrue(results.isEmpty());
        assertTrue(dialog.getDialog().isShowing());

        // Idling lets the Google login finish. No account is registered after setUp cleared the
        // server, so it fails without a result, as in the flow tests.
        idle();
        assertFalse(dialog.isShowingProgressDialog());
        dialog.getDialog().onBackPressed();
        idle();
        // With no login running, back sends the cancel result, which is therefore the first and
        // only entry.
        assertEquals(NXToyErrorCode.LOGIN_USER_CANCELED.getCode(), results.get(0).errorCode);
        assertNull(activity.getFragmentManager().findFragmentByTag(NXPLoginSelectDialog.TAG));
    }

    @Test
    public void tagThatIsNotANumberStartsNoLogin() {
        NXPLoginSelectDialog dialog = show(false, GOOGLE);

        // onLogin takes the tag as text. A value that does not parse as a number starts no
        // progress and leaves the dialog visible.
        dialog.onLogin("google");

        assertFalse(dialog.isShowingProgressDialog());
        assertEquals(View.VISIBLE, dialog.getView().getVisibility());
    }
}
