/*
 * Checks NPLoginUIUtil's per-type lookups of icon, name, button text, selector and priority, plus
 * its in-place sort. setUp creates the NPAccount instance with the test application before any
 * lookup runs. Lookups are checked for Play Games and for a value that no type has. The sort is
 * checked with different current login types, and the tpa selector lookup is checked across every
 * enum value.
 */
package kr.co.callalin.toy.android.ui.auth.util;

import static org.junit.Assert.assertEquals;

import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.npaccount.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kr.co.callalin.npaccount.NPAccount;

import static com.callalin.core.requestpostman.constants.NXToyLoginType.*;

@RunWith(RobolectricTestRunner.class)
public class NPLoginUIUtilTest {

    @Before
    public void setUp() {
        // Only the side effect of creating the instance is needed, so the return value is
        // discarded.
        NPAccount.getInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void l5IconNameTextSelectorAndPriorityOfALoginType() {
        int gameCenter = LoginTypeGameCenter.getValue();
        assertEquals(R.drawable.btn_account_playgame_white, NPLoginUIUtil.loginIconType(gameCenter));
        assertEquals("Play Games", NPLoginUIUtil.getNameFromLoginType(gameCenter));
        assertEquals("Sign in with Play Games", NPLoginUIUtil.getLoginButtonDisplayText(gameCenter));
        assertEquals(R.drawable.btn_gamecenter_signin_selector, NPLoginUIUtil.getLoginSelectorResourceId(gameCenter));
        assertEquals(9998, NPLoginUIUtil.getDisplayPriority(gameCenter));

        // A value no login type has: no icon, name, text or selector, and the middle priority.
        assertEquals(-1, NPLoginUIUtil.loginIconType(12345));
        assertEquals("", NPLoginUIUtil.getNameFromLoginType(12345));
        assertEquals(-1, NPLoginUIUtil.getLoginSelectorResourceId(12345));
        // The unknown value goes through getDisplayPriorityForNX, the Nexon table, while Play
        // Games above used getDisplayPriority.
        assertEquals(100, NPLoginUIUtil.getDisplayPriorityForNX(12345));
    }

    @Test
    public void sortUsesTheNxTableWhenNexonIsInvolved() {
        // Under Default, Google comes before Facebook and Email sits between Facebook and Guest.
        assertEquals(values(LoginTypeGoogle, LoginTypeFaceBook, LoginTypeEmail, LoginTypeGuest),
                sorted(LoginTypeDefault, LoginTypeGuest, LoginTypeFaceBook, LoginTypeGoogle, LoginTypeEmail));
        // With NXArena in the list it comes first and Facebook moves ahead of Google, the reverse
        // of the previous case.
        assertEquals(values(LoginTypeNXArena, LoginTypeFaceBook, LoginTypeGoogle, LoginTypeGuest),
                sorted(LoginTypeDefault, LoginTypeGuest, LoginTypeFaceBook, LoginTypeNXArena, LoginTypeGoogle));
        // With NXCom as the current type, Facebook also precedes Google.
        assertEquals(values(LoginTypeFaceBook, LoginTypeGoogle),
                sorted(LoginTypeNXCom, LoginTypeGoogle, LoginTypeFaceBook));
    }

    @Test
    public void tpaSelectorsFollowTheOrdinalsOfTheFourTpaTypes() {
        assertEquals(R.drawable.btn_facebook_login_tpa_selector, NPLoginUIUtil.getTPALoginSelectorResourceId(LoginTypeFaceBook.getValue()));
        assertEquals(R.drawable.btn_google_login_tpa_selector, NPLoginUIUtil.getTPALoginSelectorResourceId(LoginTypeGoogle.getValue()));
        assertEquals(R.drawable.btn_naver_login_tpa_selector, NPLoginUIUtil.getTPALoginSelectorResourceId(LoginTypeNaver.getValue()));
        assertEquals(R.drawable.btn_guest_login_tpa_selector, NPLoginUIUtil.getTPALoginSelectorResourceId(LoginTypeGuest.getValue()));
        for (NXToyLoginType type : NXToyLoginType.values()) {
            if (type != LoginTypeFaceBook && type != LoginTypeGoogle && type != LoginTypeNaver && type != LoginTypeGuest) {
                // type.name() is the assertion message, so a failure names the enum value that
                // wrongly has a tpa selector.
                assertEquals(type.name(), -1, NPLoginUIUtil.getTPALoginSelectorResourceId(type.getValue()));
            }
        }
    }

    private static List<Integer> values(NXToyLoginType... types) {
        List<Integer> list = new ArrayList<>();
        for (NXToyLoginType type : types) {
            list.add(type.getValue());
        }
        return list;
    }

    /**
     * The first argument is the current login type and the rest form the list. sortDisplayPriority
     * reorders that list in place, and the same list is returned.
     */
    private static List<Integer> sorted(NXToyLoginType loginType, NXToyLoginType... types) {
        List<Integer> list = values(types);
        NPLoginUIUtil.sortDisplayPriority(loginType.getValue(), list);
        return list;
    }
}
