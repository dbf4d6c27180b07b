/*
 * Shows a dialog where the user picks one of the allowed login types, runs that login through
 * NPAccount, and reports the final outcome to the listener given to setResultListener. newInstance
 * puts a theme, a mode flag and a copy of the login type list into the fragment arguments.
 * createView reads them back and builds either the plain picker or the TPA layout, which adds an
 * id/password form for the LoginTypeNXCom account. Results flow into loginListener, which reports
 * success and dismisses, or branches by error code into recovery, resolve, a channeling prompt or
 * a toast. The progress dialog also acts as a busy flag: while it is showing, back presses and new
 * login taps are ignored.
 */
package kr.co.callalin.toy.android.ui.auth;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.callalin.core.log.ToyLog;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.session.model.NXToySession;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.core.util.NXStringUtil;
import com.callalin.core.util.NXToastUtil;
import com.callalin.npaccount.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.android.sns.nxcom.NPNexonCom;
import kr.co.callalin.mdev.android.util.NXDeviceUtil;
import kr.co.callalin.mdev.android.util.NXLocalizedString;
import kr.co.callalin.mdev.android.view.NXInputEditView;
import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.auth.NXPProviderManager;
import kr.co.callalin.npaccount.auth.result.NXToyLoginResult;
import kr.co.callalin.npaccount.auth.result.NXToyNXKEncryptResult;
import kr.co.callalin.toy.android.ui.NPDialogBase;
import kr.co.callalin.toy.android.ui.auth.util.NPLoginUIUtil;
import kr.co.callalin.toy.android.ui.auth.view.NXPLoginSelectView;
import kr.co.callalin.toy.android.ui.common.NXPAlertDialog;
import kr.co.callalin.toy.android.ui.util.NXPUIBackupUtil;
import kr.co.callalin.toy.listener.NPListener;

import org.json.JSONObject;

/**
 * Acts as the click listener of its own NXPLoginSelectView, so picker taps arrive in onLogin and
 * close taps arrive in onClose.
 */
public class NXPLoginSelectDialog extends NPDialogBase implements NXPLoginSelectView.NXPLoginButtonClickListener {
    public static final String TAG = "NXPLoginSelectDialog";
    /**
     * Argument key for the boolean that selects the TPA layout in createView and enables the
     * layout rebuild in onConfigurationChanged.
     */
    public static final String KEY_NEXON_TPA_MODE = "nexonTPAMode";
    /**
     * Argument key for the ArrayList of login type ints that the picker displays.
     */
    public static final String KEY_MEMBERSHIP_INFO = "useMembershipInfo";

    /**
     * Set by createView and replaced whenever onConfigurationChanged rebuilds the TPA layout.
     */
    private NXPLoginSelectView loginSelectView;
    /**
     * May stay null; in that case outcomes are only shown inside the dialog and a cancel is not
     * reported.
     */
    private NPListener resultListener;
    private NXToyLocaleManager localeManager;
    /**
     * Read from the arguments in createView, then sorted and edited in place by the create
     * methods.
     */
    private ArrayList<Integer> membershipList;
    /**
     * localeCode and session are assigned only in createTPAView, so the default layout never sets
     * them.
     */
    private String localeCode;
    private NXToySession session;

    /**
     * Shared completion path for logins started from onLogin, for resolveAlreadyLoginedUser, and
     * for the TPA form's success and resolve codes. All work is posted with runOnUiThread so the
     * dialog and its view are touched on the UI thread.
     */
    private NPListener loginListener = new NPListener() {
        @Override
        public void onResult(final NXToyResult result) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismissProgressDialog();

                    //Login success!
                    if (result.errorCode == 0) {
                        // On success, both texts are replaced with the localized success string
                        // before resultListener sees the result.
                        result.errorText = localeManager.getString(R.string.npres_loginsuccess);
                        result.errorDetail = localeManager.getString(R.string.npres_loginsuccess);
                        if (resultListener != null) {
                            resultListener.onResult(result);
                        }

                        // Dismisses only after the listener has been called, so the caller gets
                        // the result while the dialog still exists.
                        NXPLoginSelectDialog.this.dismiss();
                    } else {

                        // If the fragment is detached or its view is gone, no follow-up UI can be
                        // shown. It falls back to onBackPressed, which reports LOGIN_USER_CANCELED
                        // when resultListener is set, because the progress dialog was just
                        // dismissed.
                        Activity activity = getActivity();
                        //dialog lifecycle error
                        if (activity == null || getView() == null) {
                            onBackPressed();
                            return;
                        }

                        //recovery login
                        getView().setVisibility(View.VISIBLE);
                        // onLogin hid the view, so it is made visible again before any follow-up.
                        // A withdrawal still in progress leads to recoverUser, whose result goes
                        // to recoverUserListener instead of coming back here.
                        if (result.errorCode == NXToyErrorCode.WITHDRAWAL_PROCESSING_BY_THE_USER.getCode()) {
                            NXPLoginSelectDialog.this.recoverUser(activity);
                        }
                        else if (result.errorCode == NXToyErrorCode.USING_NPSN_USER_NEED_RESOLVE.getCode()){
                            // The resolve call reuses loginListener, so its outcome runs through
                            // this same chain of branches again.
                            NXPLoginSelectDialog.this.resolveAlreadyLoginedUser(activity);
                        }
                        //NXPTC_NEED_CHANNELING_AGREE
                        else if(result.errorCode == NXToyErrorCode.NEED_CHANNELING_AGREE.getCode()){
                            showChannelingGuideAlert(activity, result);
                        }

                        // Should show toastMessage..
                        else {
                            // The result text gets its code appended; for example, errorText
                            // "Failed" with errorCode 12 shows "Failed(12)".
                            String errorMessage = String.format(result.errorText + "(%d)", result.errorCode);
                            NXToastUtil.show(applicationContext, errorMessage, Toast.LENGTH_SHORT);
                        }
                    }
                }
            });
        }
    };

    /**
     * Handles success the same way as loginListener, but any failure only shows a toast. There is
     * no further branching, and the view's visibility is not changed.
     */
    private NPListener recoverUserListener = new NPListener() {
        @Override
        public void onResult(final NXToyResult result) {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismissProgressDialog();

                    if (result.errorCode == 0) {
                        result.errorText = localeManager.getString(R.string.npres_loginsuccess);
                        result.errorDetail = localeManager.getString(R.string.npres_loginsuccess);
                        if (resultListener != null) {
                            resultListener.onResult(result);
                        }

                        NXPLoginSelectDialog.this.dismiss();
                    } else {
                        String errorMessage = String.format(result.errorText + "(%d)", result.errorCode);
                        NXToastUtil.show(applicationContext, errorMessage, Toast.LENGTH_SHORT);
                    }
                }
            });

        }
    };


    /**
     * Same as the three-argument form with TPA mode off.
     */
    public static NXPLoginSelectDialog newInstance(Activity activity, List<Integer> membershipList) {
        return newInstance(activity, membershipList, false);
    }

    /**
     * The JSON round trip yields a fresh ArrayList, which putIntegerArrayList needs. The
     * fragment's later add, remove and sort calls therefore work on that list rather than on the
     * caller's.
     */
    public static NXPLoginSelectDialog newInstance(Activity activity, List<Integer> membershipList, boolean nexonTPAMode) {

        //copy into a new ArrayList
        ArrayList<Integer> useMembershipInfo = (ArrayList<Integer>) NXJsonUtil.fromObject(NXJsonUtil.toJsonString(membershipList), new TypeToken<ArrayList<Integer>>() {}.getType());

        NXPLoginSelectDialog fragment = new NXPLoginSelectDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("android:theme", NPDialogBase.getToyDefaultTheme(activity));
        bundle.putBoolean(KEY_NEXON_TPA_MODE, nexonTPAMode);
        bundle.putIntegerArrayList(KEY_MEMBERSHIP_INFO, useMembershipInfo);
        fragment.setArguments(bundle);

        return fragment;
    }


    /**
     * Also called again from onConfigurationChanged. Each call re-reads the arguments and
     * reassigns localeManager, membershipList and loginSelectView.
     */
    @Override
    public View createView() {
        //member ship info setup
        Bundle bundle = getArguments();
        boolean nexonTPAMode = bundle.getBoolean(KEY_NEXON_TPA_MODE, false);
        membershipList = bundle.getIntegerArrayList(KEY_MEMBERSHIP_INFO);
        localeManager = NXToyLocaleManager.getInstance(applicationContext);

        if (nexonTPAMode) {
            loginSelectView = createTPAView();
        } else {
            loginSelectView = createDefaultView();
        }

        return loginSelectView;
    }

    /**
     * Needs an attached activity, because the orientation is read from it. The layout chosen here
     * decides whether the landscape or the portrait TPA design is used.
     */
    public NXPLoginSelectView createTPAView() {

        //Landscape view setting
        NXPLoginSelectView tpaView;
        int orientation = getActivity().getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            tpaView = (NXPLoginSelectView) View.inflate(applicationContext, R.layout.nxp_login_select_view_for_nexon_tpa_landscape, null);

        } else { //Portrait
            tpaView = (NXPLoginSelectView) View.inflate(applicationContext, R.layout.nxp_login_select_view_for_nexon_tpa, null);
        }

        // Add Nexon if not exist
        if (!membershipList.contains(NXToyLoginType.LoginTypeNXCom.getValue())) {
            membershipList.add(NXToyLoginType.LoginTypeNXCom.getValue());
        }
        // Sorting passes LoginTypeDefault's value as the first argument. The ordering rule itself
        // lives in NPLoginUIUtil.
        NPLoginUIUtil.sortDisplayPriority(NXToyLoginType.LoginTypeDefault.getValue(), membershipList);


        tpaView.setIsTPAMode(true);
        //TPA UI init
        tpaView.initTPAView();
        tpaView.setTPAMembershipList(membershipList);

        //remove nexon config below code
        for (int i = 0; i < membershipList.size(); i++) {
            if (membershipList.get(i) == NXToyLoginType.LoginTypeNXCom.getValue()) {
                membershipList.remove(i);
                break;
            }
        }
        tpaView.setLoginViewStateChangeListener(this);


        //nexon login UI init
        session = NXToySessionManager.getInstance().getSession();
        localeCode = NXToyCommonPreferenceController.getInstance().getLocale();

        //id/pw edit view text listener set
        tpaView.setIdEditHint(NXLocalizedString.getText(applicationContext, localeCode, R.string.nplogin_id_hint));
        // The login button is enabled only while both fields are non-empty. Each listener checks
        // its own text length and then the other field; for example, id "abc" with an empty
        // password stays disabled.
        tpaView.setIdTextChangeListener(new NXInputEditView.NPTextChangedListener() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() == 0) {
                    tpaView.setNexonLoginButtonEnabled(false);
                } else {
                    boolean enableLogin = !tpaView.getPasswordText().isEmpty();
                    tpaView.setNexonLoginButtonEnabled(enableLogin);
                }
            }
        });

        tpaView.setPasswordEditHint(NXLocalizedString.getText(applicationContext, localeCode, R.string.nplogin_pw_hint));
        tpaView.setPasswordTextChangeListener(new NXInputEditView.NPTextChangedListener() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Editing the password clears any inline error message, but editing the id does
                // not.
                tpaView.setErrorMessage("");
                if (s.length() == 0) {
                    tpaView.setNexonLoginButtonEnabled(false);
                } else {
                    boolean enableLogin = !tpaView.getIdText().isEmpty();
                    tpaView.setNexonLoginButtonEnabled(enableLogin);
                }
            }
        });

        // Assumes the provider registered for LoginTypeNXCom is an NPNexonCom; the cached account
        // id pre-fills the id field only when NXStringUtil.isNotNull accepts it.
        final NPNexonCom nexonCom = (NPNexonCom) NXPProviderManager.getInstance().getProvider(NXToyLoginType.LoginTypeNXCom.getValue());
        String nexonId = nexonCom.getCachedNexonAccountId();
        if (NXStringUtil.isNotNull(nexonId)) {
            tpaView.setIdText(nexonId);
        }

        tpaView.setNexonLoginButton(NXLocalizedString.getText(applicationContext, localeCode, R.string.nplogin_login), new NXClickListener() {

            @Override
            protected void onSwallowClick(View v) {

                Context localeContext = v.getContext();
                // With no network, only a toast is shown. The form keeps its text and no progress
                // dialog appears.
                if (!NXDeviceUtil.isAvailableNetwork(localeContext)) {
                    String availableNetworkErrorMessage = NXLocalizedString.getText(localeContext, localeCode, R.string.npres_check_network);
                    NXToastUtil.show(localeContext, availableNetworkErrorMessage, Toast.LENGTH_SHORT);
                    return;
                }

                // The id is trimmed and the password is taken as bytes. The password field is
                // cleared right away, so the user has to retype it after any failure.
                final String nexonId = tpaView.getIdText().trim();
                final byte[] pw = tpaView.getPasswordTextToBytes();
                showProgressDialog();

                tpaView.clearPasswordText();
                tpaView.setErrorMessage("");


                //call Toy login
                NPAccount.getInstance(getActivity()).NXLogin(getActivity(), nexonId, pw, new NPListener() {
                    @Override
                    public void onResult(final NXToyResult toyResult) {

                        // Progress is dismissed and the password bytes are zeroed as soon as the
                        // result arrives, before the UI-thread hop. This clears pw for every
                        // outcome.
                        dismissProgressDialog();
                        Arrays.fill(pw, (byte) 0);

                        NXPLoginSelectDialog.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                //success
                                if (toyResult.errorCode == 0) {
                                    // Success is handed to loginListener, which reports it and
                                    // dismisses the dialog.
                                    NXPLoginSelectDialog.this.loginListener.onResult(toyResult);
                                }
                                //NeedAuth
                                else if (toyResult.errorCode == NXToyErrorCode.NEED_AUTH.getCode()) {
                                    // NEED_AUTH results are cast to NXToyLoginResult to get npSN,
                                    // npToken and umKey. Choosing "no" just closes the prompt and
                                    // leaves the form open.
                                    final NXToyLoginResult toyLoginResult = (NXToyLoginResult)toyResult;

                                    String nxAuthMessage = NXLocalizedString.getText(applicationContext, localeCode, R.string.nxauth2_text);
                                    String noButton = NXLocalizedString.getText(applicationContext, localeCode, R.string.no);
                                    String yesButton = NXLocalizedString.getText(applicationContext, localeCode, R.string.yes);

                                    NXPAlertDialog alertDialog =
                                            new NXPAlertDialog.Builder(getActivity()).setMessage(nxAuthMessage)
                                                    .setNegativeButton(noButton, null)
                                                    .setPositiveButton(yesButton, new NXClickListener() {
                                                        @Override
                                                        public void onSwallowClick(View v) {

                                                            // A fresh session is built from the login result
                                                            // rather than the stored one. It gets type
                                                            // LoginTypeNXCom and the service id of the session
                                                            // read in createTPAView.
                                                            NXToySession npToySession = new NXToySession();
                                                            npToySession.setNpsn(toyLoginResult.result.npSN);
                                                            npToySession.setNPToken(toyLoginResult.result.npToken);
                                                            npToySession.setUMKey(toyLoginResult.result.umKey);
                                                            npToySession.setType(NXToyLoginType.LoginTypeNXCom.getValue());
                                                            npToySession.setServiceId(session.getServiceId());

                                                            NXPLoginSelectDialog.this.showProgressDialog();
                                                            nexonCom.prepareNexonAuth(getActivity(), npToySession, new NPAuthListener() {
                                                                @Override
                                                                public void onResult(int resultCode, String result, Bundle bundle) {
                                                                    dismissProgressDialog();
                                                                    // The "toyresult" JSON is parsed before resultCode
                                                                    // is checked because both branches use it: success
                                                                    // reads result.encrypt, and failure shows errorText
                                                                    // in the form.
                                                                    NXToyNXKEncryptResult nextResult = NXJsonUtil.fromObject(bundle.getString("toyresult"), NXToyNXKEncryptResult.class);

                                                                    if (resultCode == 0) {
                                                                        // Receives the stored session, not npToySession. Its
                                                                        // callback is empty, so nothing is reported and this
                                                                        // dialog stays open.
                                                                        nexonCom.showNXAuth(getActivity(), session, nextResult.result.encrypt, new NPAuthListener() {
                                                                            @Override
                                                                            public void onResult(int resultCode, String s, Bundle bundle) {
                                                                                //NX Auth result..
                                                                                //do nothing...
                                                                            }
                                                                        });
                                                                    } else {
                                                                        tpaView.setErrorMessage(nextResult.errorText);
                                                                    }
                                                                }
                                                            });
                                                        }
                                                    })
                                                    .create();
                                    alertDialog.show();

                                }
                                //Need resolve, already logined
                                else if (toyResult.errorCode == NXToyErrorCode.WITHDRAWAL_PROCESSING_BY_THE_USER.getCode()
                                        || toyResult.errorCode == NXToyErrorCode.USING_NPSN_USER_NEED_RESOLVE.getCode()
                                        || toyResult.errorCode == NXToyErrorCode.USING_NPSN_USER.getCode()) {
                                    // These codes go to loginListener so recovery or resolve can
                                    // run. USING_NPSN_USER has no branch of its own there, so it
                                    // ends in that listener's toast.
                                    NXPLoginSelectDialog.this.loginListener.onResult(toyResult);
                                }
                                //Fail.. show error message
                                else {
                                    // Other failures are shown inline in the form instead of as a
                                    // toast, and the dialog stays open.
                                    tpaView.setErrorMessage(toyResult.errorText);
                                }

                            }
                        });

                    }
                });
            }
        });

        // Sign-up, id search and password search each only open the provider's own dialog. This
        // dialog stays open and gets no result back from them.
        tpaView.setSignUpButton(NXLocalizedString.getText(applicationContext, localeCode, R.string.nxjoin_description), new NXClickListener() {
            @Override
            public void onSwallowClick(View v) {
                nexonCom.showSignUpDialog(getActivity());
            }
        });

        tpaView.setSearchIdButton(NXLocalizedString.getText(applicationContext, localeCode, R.string.nplogin_searchid_btn), new NXClickListener() {
            @Override
            public void onSwallowClick(View v) {
                nexonCom.showSearchIDDialog(getActivity());
            }
        });

        tpaView.setSearchPwButton(NXLocalizedString.getText(applicationContext, localeCode, R.string.nplogin_searchpw_btn), new NXClickListener() {
            @Override
            public void onSwallowClick(View v) {
                nexonCom.showSearchPasswordDialog(getActivity());
            }
        });

        // Starts disabled; only the text listeners above turn the button on.
        tpaView.setNexonLoginButtonEnabled(false);
        return tpaView;
    }

    /**
     * Builds the plain picker: a title, a guide message and the sorted login types. There is no
     * id/password form, and session and localeCode are not set.
     */
    public NXPLoginSelectView createDefaultView() {

        NXPLoginSelectView defaultView = (NXPLoginSelectView) View.inflate(applicationContext, R.layout.nxp_login_select_view, null);
        defaultView.setTitleText(localeManager.getString(R.string.nplogin_login));
        defaultView.setDescriptionText(localeManager.getString(R.string.np_login_guide_msg));

        NPLoginUIUtil.sortDisplayPriority(NXToyLoginType.LoginTypeDefault.getValue(), membershipList);
        defaultView.setMembershipList(membershipList);
        defaultView.setLoginViewStateChangeListener(this);

        return defaultView;
    }

    /**
     * Also reached through onClose and through loginListener's lifecycle fallback. While progress
     * is showing, nothing happens, so a running login cannot be abandoned midway.
     */
    @Override
    public void onBackPressed() {

        //if show loading, no backpress
        if (isShowingProgressDialog()) {
            return;
        }

        //if has resultListener, report login cancel
        if (resultListener != null) {
            //make login cancel msg
            String message = localeManager.getString(R.string.npres_logincancel);

            // The cancel is reported with the localized cancel text as both message and detail,
            // tagged with NXToyRequestTag.Login.
            NXToyResult cancelResult = new NXToyResult(NXToyErrorCode.LOGIN_USER_CANCELED.getCode(), message, message, NXToyRequestTag.Login.getValue());
            resultListener.onResult(cancelResult);
        }

        super.onBackPressed();
    }

    /**
     * Only the TPA layout has landscape and portrait variants, so the plain picker is left as it
     * is.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        //if not tpa mode, don't refresh landscape/portrait view
        boolean nexonTPAMode = getArguments().getBoolean(KEY_NEXON_TPA_MODE, false);
        if (nexonTPAMode == false) {
            return;
        }

        Dialog dialog = getDialog();
        if (dialog != null) {
            // Saves the values of the views named by getBackupResourceIdList and builds a new view
            // for the new orientation, which wires every listener again. It then puts the saved
            // values back, so text typed before the rotation survives.
            List<NXPUIBackupUtil.ViewData> viewDataList = NXPUIBackupUtil.backupViewDataFromDialog(dialog, loginSelectView.getBackupResourceIdList());

            View v = createView();
            dialog.setContentView(v);

            NXPUIBackupUtil.restoreViewDataToDialog(dialog, viewDataList);
        }
    }

    /**
     * The tag is parsed as an int. For example, tag "abc" leaves loginTypeValue at
     * LoginTypeNotLogined's value. A login starts only for the listed types, and any other
     * converted type is just logged.
     */
    @Override
    public void onLogin(String loginType) {

        // Guards against starting a second login while the progress dialog from an earlier one is
        // still showing.
        if (isShowingProgressDialog()) {
            ToyLog.d("Another Login operation is in progress..");
            return;
        }

        int loginTypeValue = NXToyLoginType.LoginTypeNotLogined.getValue();
        try {
            loginTypeValue = Integer.parseInt(loginType);
        } catch (Exception e) {
            ToyLog.d("tag is not number type. exception:" + e.toString());
        }

        NXToyLoginType type = NXToyLoginType.convertIntLoginTypeToEnumLoginType(loginTypeValue);
        switch (type) {
            case LoginTypeNXCom:
            case LoginTypeFaceBook:
            case LoginTypeTwitter:
            case LoginTypeGoogle:
            case LoginTypeNaver:
            case LoginTypeNaverChannel:
            case LoginTypeDaumChannel:
            case LoginTypeNXNet:
            case LoginTypeGuest:
            case LoginTypeEmail:
            case LoginTypeVKontakte:
            case LoginTypeGameCenter:
            case LoginTypeNXArena:
                // Progress is shown first so this guard and onBackPressed block further input. The
                // view is hidden until loginListener shows it again on failure or dismisses the
                // dialog on success.
                showProgressDialog();
                getView().setVisibility(View.INVISIBLE);
                NPAccount.getInstance(this.getActivity()).login(getActivity(), loginTypeValue, loginListener);
                break;
            default:
                ToyLog.d("login type is invalid!! loginType:" + loginTypeValue);
                break;
        }
    }

    @Override
    public void onClose() {
        // Behaves exactly like a back press: same progress guard and same cancel report.
        onBackPressed();
    }


    /**
     * Replaces any earlier listener. Outcomes that arrive while it is null are only shown inside
     * the dialog.
     */
    public void setResultListener(NPListener listener) {
        resultListener = listener;
    }

    private void recoverUser(@NonNull Activity activity) {
        // Shows progress so onLogin and back presses are blocked until recoverUserListener
        // dismisses it.
        showProgressDialog();
        NPAccount.getInstance(activity).recoverUser(activity, recoverUserListener);
    }

    // 이미 소셜 로그인이 되어있는 상태에서 다시 로그인을 선택했을 시에 불려진다.
    private void resolveAlreadyLoginedUser(@NonNull Activity activity) {
        // The result goes back to loginListener, so another recovery, resolve or channeling code
        // can branch again.
        showProgressDialog();
        NPAccount.getInstance(activity).resolveAlreadyLoginedUser(activity, loginListener);
    }


    private void showChannelingGuideAlert(Activity activity, NXToyResult result){
        try {
            // errorDetail must be JSON holding both channelingErrorMessage and channelingUrl.
            // Non-JSON text or a missing key throws, and the catch below falls back to a toast of
            // errorText.
            JSONObject errorDetail = new JSONObject(result.errorDetail);
            String errorMessage = errorDetail.getString("channelingErrorMessage");
            final String urlString = errorDetail.getString("channelingUrl");

            // The agree/cancel alert is built only when both strings pass NXStringUtil.isNotNull;
            // otherwise a plain toast is shown.
            if(NXStringUtil.isNotNull(errorMessage) && NXStringUtil.isNotNull(urlString)){
                new NXPAlertDialog.Builder(activity)
                        .setMessage(errorMessage)
                        .setPositiveButton(localeManager.getString(R.string.npres_channeling_agree_btn), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Agreeing opens the channeling URL with ACTION_VIEW in another
                                // app. The login dialog stays as it is, and any retry is left to
                                // the user.
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlString));
                                NXPLoginSelectDialog.this.startActivity(intent);
                            }
                        })
                        .setNegativeButton(localeManager.getString(R.string.npres_cancel), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {}
                        })
                        .create().show();
            }
            //default fail alert
            else{
                // Shows the plain error text when the channeling message or URL is missing.
                NXToastUtil.show(applicationContext, result.errorText, Toast.LENGTH_SHORT);
            }

        } catch (Exception e) {
            // Any exception, including a JSON parse error, is logged and ends in the same plain
            // error toast as the fallback branch.
            ToyLog.d("showChannelingGuideAlert Exception :" + e);
            NXToastUtil.show(applicationContext, result.errorText, Toast.LENGTH_SHORT);
        }
    }
}
