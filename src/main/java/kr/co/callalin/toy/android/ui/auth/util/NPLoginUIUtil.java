/*
 * Maps integer login types to the drawables, localized labels and sort ranks that login screens
 * use, and sorts a list of login types by rank. Each lookup first converts the int to an
 * NXToyLoginType enum with convertIntLoginTypeToEnumLoginType and then switches on it. Types with
 * no entry get a fallback value: -1 for resource ids, an empty string for labels and 100 for
 * ranks. NXPLoginSelectView reads the selector and label lookups when it builds buttons, and skips
 * any type whose selector is -1. sortDisplayPriority chooses one of the two rank tables, depending
 * on whether an NX account type is involved, and then sorts the caller's list in place.
 */
package kr.co.callalin.toy.android.ui.auth.util;

import android.content.Context;
import android.graphics.Color;
import android.widget.LinearLayout;

import com.callalin.core.log.ToyLog;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.npaccount.R;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import kr.co.callalin.mdev.android.util.NXGraphicUtil;
import kr.co.callalin.npaccount.NXToyLocaleManager;

/**
 * Has only static methods and keeps no state, so every result depends only on the login type
 * passed in and on the current locale strings.
 */
public class NPLoginUIUtil {

    /**
     * 로그인 타입에 해당하는 아이콘 리소스 ID를 리턴하는 함수
     */
    public static int loginIconType(int loginType){
        // Types that share a drawable fall through to one return, as the three NX types do. Kakao,
        // MapleId, PlayPark and unlisted values reach the default and get -1, so a caller must
        // check for it before passing the result to a resource setter.
        switch (NXToyLoginType.convertIntLoginTypeToEnumLoginType(loginType)) {
            case LoginTypeFaceBook:
                return R.drawable.btn_account_facebook;
            case LoginTypeGoogle:
                return R.drawable.btn_account_google;
            case LoginTypeTwitter:
                return R.drawable.btn_account_twitter;
            case LoginTypeNXCom:
            case LoginTypeNXNet:
            case LoginTypeNXArena:
                return R.drawable.btn_account_nexon;
            case LoginTypeNaver:
            case LoginTypeNaverChannel:
                return R.drawable.btn_account_naver;
            case LoginTypeDaumChannel:
                return R.drawable.btn_account_daum;
            case LoginTypeEmail:
                return R.drawable.btn_account_email;
            case LoginTypeGuest:
                return R.drawable.btn_account_guest;
            case LoginTypeGameCenter:
                return R.drawable.btn_account_playgame_white;
            case LoginTypeVKontakte:
                return R.drawable.btn_account_vkontakte;
            default:
                return -1;
        }
    }

    /**
     * Gets its label from the NXToyLocaleManager singleton, so the text follows that manager's
     * current locale. Unlisted types return an empty string, not null. The result matches
     * getLoginButtonDisplayText for every type except GameCenter, which uses
     * nplogin_type_gamecenter_btn here and nplogin_type_gamecenter_btn2 there.
     */
    public static String getNameFromLoginType(int loginType){

        NXToyLocaleManager nxTr = NXToyLocaleManager.getInstance();
        switch (NXToyLoginType.convertIntLoginTypeToEnumLoginType(loginType)) {
            case LoginTypeFaceBook:
                return nxTr.getString(R.string.nplogin_type_facebook_btn);
            case LoginTypeGoogle:
                return nxTr.getString(R.string.nplogin_type_gplus_btn);
            case LoginTypeTwitter:
                return nxTr.getString(R.string.nplogin_type_twitter_btn);
            case LoginTypeNXCom:
            case LoginTypeNXNet:
            case LoginTypeNXArena:
                return nxTr.getString(R.string.nplogin_type_nexon_btn);
            case LoginTypeNaver:
            case LoginTypeNaverChannel:
                return nxTr.getString(R.string.nplogin_type_naver_btn);
            case LoginTypeDaumChannel:
                return nxTr.getString(R.string.nplogin_type_daum_btn);
            case LoginTypeEmail:
                return nxTr.getString(R.string.nplogin_type_email_btn);
            case LoginTypeGuest:
                return nxTr.getString(R.string.nplogin_type_guest_btn);
            case LoginTypeGameCenter:
                return nxTr.getString(R.string.nplogin_type_gamecenter_btn);
            case LoginTypeVKontakte:
                return nxTr.getString(R.string.nplogin_type_vkontakte_btn);
            case LoginTypeKakao:
                return nxTr.getString(R.string.nplogin_type_kakao_btn);
            case LoginTypeMapleId:
                return nxTr.getString(R.string.nplogin_type_mapleid_btn);
            case LoginTypePlayPark:
                return nxTr.getString(R.string.nplogin_type_playpark_btn);
            default:
                return "";
        }
    }

    /**
     * -1 means no TPA button exists, and createLoginButton skips that type.
     */
    public static int getTPALoginSelectorResourceId(int loginType){
        // Only Facebook, Google, Naver and Guest have TPA selectors. These are the same four types
        // that setTPAMembershipList keeps, so every button in TPA mode resolves to a real
        // drawable.
        switch (NXToyLoginType.convertIntLoginTypeToEnumLoginType(loginType)) {
            case LoginTypeFaceBook:
                return R.drawable.btn_facebook_login_tpa_selector;
            case LoginTypeGoogle:
                return R.drawable.btn_google_login_tpa_selector;
            case LoginTypeNaver:
                return R.drawable.btn_naver_login_tpa_selector;
            case LoginTypeGuest:
                return R.drawable.btn_guest_login_tpa_selector;
            default:
                return -1;
        }
    }

    /**
     * Selectors for the regular, non-TPA button list. Kakao, MapleId and PlayPark have labels but
     * no selector here, so they get -1 and createLoginButton never builds a button for them.
     */
    public static int getLoginSelectorResourceId(int loginType){
        switch (NXToyLoginType.convertIntLoginTypeToEnumLoginType(loginType)) {
            case LoginTypeFaceBook:
                return R.drawable.btn_facebook_signin_selector;
            case LoginTypeGoogle:
                return R.drawable.btn_google_signin_selector;
            case LoginTypeTwitter:
                return R.drawable.btn_twitter_signin_selector;
            case LoginTypeNXCom:
            case LoginTypeNXNet:
            case LoginTypeNXArena:
                return R.drawable.btn_nexon_signin_selector;
            case LoginTypeNaver:
            case LoginTypeNaverChannel:
                return R.drawable.btn_naver_signin_selector;
            case LoginTypeDaumChannel:
                return R.drawable.btn_daum_signin_selector;
            case LoginTypeEmail:
                return R.drawable.btn_email_signin_selector;
            case LoginTypeGuest:
                return R.drawable.btn_guest_signin_selector;
            case LoginTypeGameCenter:
                return R.drawable.btn_gamecenter_signin_selector;
            case LoginTypeVKontakte:
                return R.drawable.btn_vkontakte_signin_selector;
            default:
                return -1;
        }
    }

    /**
     * Builds a fresh wrapper for each TPA button. The wrapper wraps its content both ways and has
     * a white background.
     */
    public static LinearLayout getTPAButtonLayout(Context context){
        LinearLayout linearLayout = new LinearLayout(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        // The bottom margin is converted from 15dp to pixels for the current display. Once the
        // wrappers are stacked in midContainer, it spaces the TPA buttons 15dp apart.
        layoutParams.setMargins(0,0,0, NXGraphicUtil.dipToPix(context, 15.0));
        linearLayout.setLayoutParams(layoutParams);
        linearLayout.setGravity(13);
        linearLayout.setBackgroundColor(Color.WHITE);
        return linearLayout;
    }

    /**
     * Provides the visible text of each generated login button. An empty string for an unlisted
     * type would leave the button with no text, but such types already get -1 from both selector
     * tables and are dropped before this is called.
     */
    public static String getLoginButtonDisplayText(int loginType){
        NXToyLocaleManager nxToyLocaleManager = NXToyLocaleManager.getInstance();
        switch (NXToyLoginType.convertIntLoginTypeToEnumLoginType(loginType)) {
            case LoginTypeFaceBook:
                return nxToyLocaleManager.getString(R.string.nplogin_type_facebook_btn);
            case LoginTypeGoogle:
                return nxToyLocaleManager.getString(R.string.nplogin_type_gplus_btn);
            case LoginTypeTwitter:
                return nxToyLocaleManager.getString(R.string.nplogin_type_twitter_btn);
            case LoginTypeNXCom:
            case LoginTypeNXNet:
            case LoginTypeNXArena:
                return nxToyLocaleManager.getString(R.string.nplogin_type_nexon_btn);
            case LoginTypeNaver:
            case LoginTypeNaverChannel:
                return nxToyLocaleManager.getString(R.string.nplogin_type_naver_btn);
            case LoginTypeDaumChannel:
                return nxToyLocaleManager.getString(R.string.nplogin_type_daum_btn);
            case LoginTypeEmail:
                return nxToyLocaleManager.getString(R.string.nplogin_type_email_btn);
            case LoginTypeGuest:
                return nxToyLocaleManager.getString(R.string.nplogin_type_guest_btn);
            case LoginTypeGameCenter:
                return nxToyLocaleManager.getString(R.string.nplogin_type_gamecenter_btn2);
            case LoginTypeVKontakte:
                return nxToyLocaleManager.getString(R.string.nplogin_type_vkontakte_btn);
            case LoginTypeKakao:
                return nxToyLocaleManager.getString(R.string.nplogin_type_kakao_btn);
            case LoginTypeMapleId:
                return nxToyLocaleManager.getString(R.string.nplogin_type_mapleid_btn);
            case LoginTypePlayPark:
                return nxToyLocaleManager.getString(R.string.nplogin_type_playpark_btn);
            default:
                return "";
        }
    }

    /**
     * A lower rank sorts earlier: Google 0, Facebook 1, Twitter 2, NXCom 3 and so on, with
     * GameCenter 9998 and Guest 9999 always last. Unlisted types such as Kakao all share 100. That
     * places them after every listed type except GameCenter and Guest, and because
     * Collections.sort is stable they keep their input order among themselves.
     */
    public static int getDisplayPriority(int loginType) {
        switch (NXToyLoginType.convertIntLoginTypeToEnumLoginType(loginType)) {
            case LoginTypeFaceBook:
                return 1;
            case LoginTypeGoogle:
                return 0;
            case LoginTypeTwitter:
                return 2;
            case LoginTypeNXCom:
                return 3;
            case LoginTypeNXNet:
                return 9;
            case LoginTypeNXArena:
                return 12;
            case LoginTypeNaver:
                return 10;
            case LoginTypeNaverChannel:
                return 4;
            case LoginTypeDaumChannel:
                return 6;
            case LoginTypeEmail:
                return 5;
            case LoginTypeGuest:
                return 9999;
            case LoginTypeGameCenter:
                return 9998;
            case LoginTypeVKontakte:
                return 11;
            default:
                return 100;
        }
    }

    /**
     * The rank table used when NX accounts are involved. NXCom (0) and NXArena (1) move to the
     * front, and Facebook and Google follow at 2 and 3. GameCenter, Guest and the default of 100
     * stay the same as in getDisplayPriority.
     */
    public static int getDisplayPriorityForNX(int loginType) {
        switch (NXToyLoginType.convertIntLoginTypeToEnumLoginType(loginType)) {
            case LoginTypeFaceBook:
                return 2;
            case LoginTypeGoogle:
                return 3;
            case LoginTypeTwitter:
                return 4;
            case LoginTypeNXCom:
                return 0;
            case LoginTypeNXNet:
                return 8;
            case LoginTypeNXArena:
                return 1;
            case LoginTypeNaver:
                return 9;
            case LoginTypeNaverChannel:
                return 5;
            case LoginTypeDaumChannel:
                return 7;
            case LoginTypeEmail:
                return 6;
            case LoginTypeGuest:
                return 9999;
            case LoginTypeGameCenter:
                return 9998;
            case LoginTypeVKontakte:
                return 10;
            default:
                return 100;
        }
    }

    /**
     * Reorders membershipList in place and returns nothing, so the list must support set. A null
     * list only logs. A list of fewer than two elements is left unchanged.
     */
    public static void sortDisplayPriority(final int loginType, List<Integer> membershipList){
        ToyLog.d("setMembershipList :" + membershipList);
        if(membershipList == null){
            ToyLog.d("membershipList is null");
            return;
        }

        if (membershipList.size() >= 2) {
            // Checked once before sorting so the comparator does not rescan the list on every
            // comparison. Only NXCom and NXArena count; NXNet alone does not switch tables.
            final boolean hasNXLoginType =
                    membershipList.contains(NXToyLoginType.LoginTypeNXCom.getValue()) ||
                            membershipList.contains(NXToyLoginType.LoginTypeNXArena.getValue());
            Collections.sort(membershipList, new Comparator<Integer>() {
                @Override
                public int compare(Integer item1, Integer item2) {
                    // Because || binds tighter than ?:, the whole OR chain decides which table is
                    // used. Example: [Guest, Google, NXCom] contains NXCom, so the NX ranks 9999,
                    // 3, 0 give [NXCom, Google, Guest]. Without an NX type, [Guest, Google,
                    // Facebook] ranks 9999, 0, 1 and becomes [Google, Facebook, Guest]. Ranks stay
                    // between 0 and 9999, so the subtraction cannot overflow.
                    return hasNXLoginType || loginType == NXToyLoginType.LoginTypeNXCom.getValue() ||
                            loginType == NXToyLoginType.LoginTypeNXArena.getValue()
                            ? getDisplayPriorityForNX(item1) - getDisplayPriorityForNX(item2)
                            : getDisplayPriority(item1) - getDisplayPriority(item2);
                }
            });
        }
    }
}
