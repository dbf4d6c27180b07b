/*
 * Builds a login screen with a title, a description, a close button and a column of generated
 * login-type buttons, plus an optional id/password form with sign-up and id/password search links.
 * Every click goes to one NXClickListener that dispatches by view id, either to the host's
 * NXPLoginButtonClickListener (login by type, close) or to the per-button listeners stored by the
 * form setters. setIsTPAMode must be called before setMembershipList or setTPAMembershipList,
 * because createLoginButton reads the flag to pick the selector table and the button layout.
 * initTPAView must run before the form setters and getters; until it does, they do nothing or
 * return "" or null.
 */
package kr.co.callalin.toy.android.ui.auth.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callalin.core.log.ToyLog;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.npaccount.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kr.co.callalin.mdev.android.view.NXInputEditView;
import kr.co.callalin.mdev.android.view.NXPRelativeLayout;
import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.toy.android.ui.auth.util.NPLoginUIUtil;
import kr.co.callalin.toy.android.ui.common.NPScrollView;

public class NXPLoginSelectView extends NXPRelativeLayout{
    private TextView loginTitleTextView;
    private TextView loginDescriptionTextView;
    private ImageButton closeButton;

    /**
     * Read only at the moment buttons are created. Changing it afterwards does not restyle buttons
     * that are already in midContainer.
     */
    private boolean isTPAMode = false;

    /**
     * The host callback for the generated login buttons and the close button. While it is null,
     * every click in the view is logged and dropped, including clicks on the form buttons.
     */
    private NXPLoginButtonClickListener loginButtonClickListener;

    /** nexon login button and textview area - used only by nexon account*/
    private NXInputEditView idInputView;
    private NXInputEditView passwordInputView;
    private Button nexonLoginButton;
    private TextView signUpButtonTextView;
    private TextView searchIdButtonTextView;
    private TextView searchPwButtonTextView;

    /**
     * Stored by the set...Button methods only when the matching view exists, and called from
     * onSwallowClick when that view is clicked.
     */
    private NXClickListener nexonLoginButtonClickListener;
    private OnClickListener signUpButtonClickListener;
    private OnClickListener searchIdButtonClickListener;
    private OnClickListener searchPwButtonClickListener;

    public NXPLoginSelectView(Context context) {
        super(context);
    }

    public NXPLoginSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NXPLoginSelectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private NXClickListener onSwallowClickListener = new NXClickListener() {

        @Override
        protected void onSwallowClick(View v) {
            // This early return comes before the id dispatch, so the form buttons also need
            // loginButtonClickListener to be set even though they never call it.
            if (loginButtonClickListener == null) {
                ToyLog.d("NXPLoginViewStateChnageListener is null");
                return;
            }

            final int id = v.getId();

            // The tag is the Integer login type set in createLoginButton. String.valueOf turns it
            // into its decimal text, so a button tagged 3 reports "3" to onLogin.
            if (id == R.id.login_button) {
                /* 일반적인 login view의 button을 처리 방법*/
                loginButtonClickListener.onLogin(String.valueOf(v.getTag()));

            } else if (id == R.id.nplogin_login_btn) {
                /* nexon account tpa login button (primary button) */
                if (nexonLoginButtonClickListener != null) {
                    nexonLoginButtonClickListener.onClick(v);
                }

            } else if(id == R.id.closeBtn){
                loginButtonClickListener.onClose();

            } else if (id == R.id.nplogin_join_btn) {
                /* nexon account sign up button */
                if (signUpButtonClickListener != null) {
                    signUpButtonClickListener.onClick(v);
                }
            } else if (id == R.id.nplogin_searchid_btn) {
                /* nexon account id search button */
                if (searchIdButtonClickListener != null) {
                    searchIdButtonClickListener.onClick(v);
                }
            } else if (id == R.id.nplogin_searchpw_btn) {
                /* nexon account password search button */
                if (searchPwButtonClickListener != null) {
                    searchPwButtonClickListener.onClick(v);
                }
            }
        }
    };

    /**
     * Binds the header views when the base layout initializes the view. closeBtn must exist in the
     * layout, because its listener is attached without a null check.
     */
    @Override
    protected void initView() {
        loginTitleTextView = findViewById(R.id.tvLoginTitleArea);
        loginDescriptionTextView = findViewById(R.id.tvMessageArea);
        closeButton = findViewById(R.id.closeBtn);
        closeButton.setOnClickListener(onSwallowClickListener);

    }

    /**
     * Binds the id/password form. The two input views are used without null checks, so the layout
     * must contain etIdInput and etPasswordInput, while the button and link views are optional.
     */
    public void initTPAView(){
        /** nexon account normal button view */
        nexonLoginButton = findViewById(R.id.nplogin_login_btn);
        if(nexonLoginButton != null){
            nexonLoginButton.setOnClickListener(onSwallowClickListener);
        }

        idInputView = findViewById(R.id.etIdInput);
        // Asks for an ASCII keyboard, no full-screen extract editor, and a Done action key on the
        // soft keyboard.
        idInputView.setImeOption(EditorInfo.IME_FLAG_FORCE_ASCII | EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
        idInputView.setInputType(EditorInfo.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        idInputView.setFocus();

        passwordInputView = findViewById(R.id.etPasswordInput);
        passwordInputView.setImeOption(EditorInfo.IME_FLAG_FORCE_ASCII | EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
        passwordInputView.setInputType(EditorInfo.TYPE_TEXT_VARIATION_PASSWORD);
        passwordInputView.setTransformationMethod();

        /** nexon account sign up button */
        signUpButtonTextView = findViewById(R.id.nplogin_join_btn);
        if(signUpButtonTextView != null){
            signUpButtonTextView.setOnClickListener(onSwallowClickListener);
        }
        /** nexon account id / password search buttons */
        searchIdButtonTextView = findViewById(R.id.nplogin_searchid_btn);
        if(searchIdButtonTextView != null){
            searchIdButtonTextView.setOnClickListener(onSwallowClickListener);
        }
        searchPwButtonTextView = findViewById(R.id.nplogin_searchpw_btn);
        if(searchPwButtonTextView != null){
            searchPwButtonTextView.setOnClickListener(onSwallowClickListener);
        }
    }

    /**
     * Inflates a button from the layout that matches the mode, then styles it with the selector
     * table for that mode. It returns null when the table has no selector, and callers skip null.
     * The button is inflated with no parent, so it gets its layout params when it is added to
     * midContainer or to a TPA wrapper.
     */
    private Button createLoginButton(int loginType) {

        Button loginButton;
        int loginButtonSelectorResourceId;
        LayoutInflater inflater = LayoutInflater.from(getContext());

        if(isTPAMode){
            loginButtonSelectorResourceId = NPLoginUIUtil.getTPALoginSelectorResourceId(loginType);
            loginButton = (Button) inflater.inflate(R.layout.nxp_login_select_view_button_for_nexon_tpa, null);
        }else {
            loginButtonSelectorResourceId = NPLoginUIUtil.getLoginSelectorResourceId(loginType);
            loginButton = (Button) inflater.inflate(R.layout.nxp_login_select_view_button, null);

        }

        if(loginButtonSelectorResourceId == -1){
            /**
             * 버튼 selector가 설정되어 있지 않은 경우 만들어지지 않도록한다.
             */
            return null;
        }

        loginButton.setBackgroundResource(loginButtonSelectorResourceId);
        // Cleared after setting the background, because a background drawable can apply its own
        // padding.
        loginButton.setPadding(0, 0, 0, 0);
        loginButton.setText(NPLoginUIUtil.getLoginButtonDisplayText(loginType));
        // The tag carries the login type so the shared click handler can report it without keeping
        // a separate map.
        loginButton.setTag(loginType);
        loginButton.setOnClickListener(onSwallowClickListener);
        return loginButton;
    }



    /**
     * Appends buttons to midContainer without removing existing children, so each call adds
     * another full set of buttons.
     */
    private void drawLinear(List<Button> loginButtonList) {
        // Set ScrollEnabled true when the number of login buttons is five or more.
        if (loginButtonList.size() >= 5) {
            ((NPScrollView) findViewById(R.id.login_select_scrollview)).setScrollEnabled(true);
        }

        LinearLayout midContainer = findViewById(R.id.midContainer);

        // In TPA mode each button gets its own wrapper from getTPAButtonLayout, for the 15dp gap
        // and the white background. Otherwise the buttons are added directly in list order.
        if(isTPAMode){
            for(Button button : loginButtonList){
                LinearLayout tpaLayout = NPLoginUIUtil.getTPAButtonLayout(getContext());
                tpaLayout.addView(button);
                midContainer.addView(tpaLayout);
            }
        }else {
            for (int i = 0; i < loginButtonList.size(); i++) {
                midContainer.addView(loginButtonList.get(i));
            }
        }
    }

    /**
     * Host callback. onLogin receives the clicked button's login type as decimal text.
     */
    public interface NXPLoginButtonClickListener {
        void onLogin(String loginType);
        void onClose();
    }

    public void setLoginViewStateChangeListener(NXPLoginButtonClickListener loginButtonClickListener) {
        this.loginButtonClickListener = loginButtonClickListener;
    }

    public void setTitleText(String title) {
        if (loginTitleTextView != null) {
            loginTitleTextView.setText(title);
        }
    }

    public void setDescriptionText(String description) {
        if (loginDescriptionTextView != null) {
            loginDescriptionTextView.setText(description);
        }
    }

    /**
     * TPA에서 membership을 설정하는 경우 사용하는 함수이다.
     */
    public void setTPAMembershipList(List<Integer> membershipList) {
        // Null or empty input hides the whole button area. setMembershipList, by contrast, leaves
        // it visible.
        if(membershipList == null || membershipList.size() == 0){
            findViewById(R.id.midContainer).setVisibility(View.GONE);
            return;
        }

        /**
         * TPA에서 지원하는 LoginType만 추린다.
         */
        List<Integer> changedMembershipList = new ArrayList<Integer>();
        // Keeps only the four types that have TPA selectors, in input order and including
        // duplicates. For example, [NXCom, Google, Kakao, Guest] becomes [Google, Guest].
        for (int membership : membershipList) {
            switch (NXToyLoginType.convertIntLoginTypeToEnumLoginType(membership)) {
                case LoginTypeFaceBook:
                case LoginTypeGoogle:
                case LoginTypeNaver:
                case LoginTypeGuest:
                    changedMembershipList.add(membership);
                    break;
            }
        }

        List<Button> loginButtonList = new ArrayList<Button>();
        Button tempButton;
        for(int membership : changedMembershipList){
            tempButton = createLoginButton(membership);
            // Facebook, Google, Naver and Guest have selectors in both tables, so after the filter
            // a button is built for every kept type whichever mode is set.
            if(tempButton == null){
                continue;
            }else {
                loginButtonList.add(tempButton);
            }
        }

        // Update the layout with the new login views
        drawLinear(loginButtonList);


    }


    /**
     * Builds buttons in exactly the order given and does no sorting; the caller can order the list
     * with sortDisplayPriority beforehand. Types without a selector for the current mode are
     * dropped. A null list leaves the view unchanged.
     */
    public void setMembershipList(List<Integer> membershipList) {

        ToyLog.d("setMembershipList :" + membershipList);
        if(membershipList == null){
            ToyLog.d("membershipList is null");
            return;
        }

        List<Button> loginButtonList = new ArrayList<Button>();
        Button tempButton;
        for(int i=0; i < membershipList.size(); i++){
            tempButton = createLoginButton(membershipList.get(i));

            if(tempButton == null){
                continue;
            }else {
                loginButtonList.add(tempButton);
            }
        }

        // Update the layout with the new login views
        drawLinear(loginButtonList);
    }

    /**
     * Must be called before either list setter for it to affect the buttons being built.
     */
    public void setIsTPAMode(boolean isTPAMode){
        this.isTPAMode = isTPAMode;
    }





    /** nexon login tpa methods */
    public void setIdText(String text) {
        if (idInputView != null) {
            idInputView.setText(text);
        }
    }

    /**
     * Returns "" rather than null when initTPAView has not bound the form.
     */
    public String getIdText() {
        if (idInputView != null) {
            return idInputView.getText();
        }

        return "";
    }

    public void setIdErrorMessage(String errorMessage) {
        if (idInputView != null) {
            idInputView.setErrorMessage(errorMessage);
        }
    }

    public void setIdEditHint(String hint) {
        if (idInputView != null) {
            idInputView.setHint(hint);
        }
    }

    public void setIdEditorActionListener(TextView.OnEditorActionListener editorActionListener) {
        if (idInputView != null) {
            idInputView.setEditorActionListener(editorActionListener);
        }
    }

    public void setPasswordEditorActionListener(TextView.OnEditorActionListener editorActionListener) {
        if (passwordInputView != null) {
            passwordInputView.setEditorActionListener(editorActionListener);
        }
    }

    public String getPasswordText() {
        if (passwordInputView != null) {
            return passwordInputView.getText();
        }

        return "";
    }

    /**
     * Unlike getPasswordText, returns null instead of an empty value when the form is not bound,
     * so callers must check for null.
     */
    public byte[] getPasswordTextToBytes() {
        if (passwordInputView != null) {
            return passwordInputView.getTextToBytes();
        }

        return null;
    }

    public void clearPasswordText() {
        if (passwordInputView != null) {
            passwordInputView.clearText();
        }
    }

    /**
     * Puts the error on the password field, not on a view-level message area.
     */
    public void setErrorMessage(String errorMessage) {
        if (passwordInputView != null) {
            passwordInputView.setErrorMessage(errorMessage);
        }
    }

    public void setPasswordEditHint(String hint) {
        if (passwordInputView != null) {
            passwordInputView.setHint(hint);
        }
    }

    public void setIdTextChangeListener(NXInputEditView.NPTextChangedListener idTextChangeListener) {
        if (idInputView != null) {
            idInputView.setListener(idTextChangeListener);
        }
    }

    public void setPasswordTextChangeListener(NXInputEditView.NPTextChangedListener passwordTextChangeListener) {
        if (passwordInputView != null) {
            passwordInputView.setListener(passwordTextChangeListener);
        }
    }

    /**
     * The title and listener are stored only if the button was bound by initTPAView. A click then
     * runs through onSwallowClick, which also requires loginButtonClickListener to be set.
     */
    public void setNexonLoginButton(String title, NXClickListener clickListener) {
        if (nexonLoginButton != null) {
            nexonLoginButton.setText(title);
            nexonLoginButtonClickListener = clickListener;
        }
    }

    public void setNexonLoginButtonEnabled(boolean enabled) {
        if (nexonLoginButton != null) {
            nexonLoginButton.setEnabled(enabled);
        }
    }

    public void setSignUpButton(String title, OnClickListener clickListener) {
        if (signUpButtonTextView != null) {
            signUpButtonTextView.setText(title);
            signUpButtonClickListener = clickListener;
        }
    }

    public void setSearchIdButton(String title, OnClickListener clickListener) {
        if (searchIdButtonTextView != null) {
            searchIdButtonTextView.setText(title);
            searchIdButtonClickListener = clickListener;
        }
    }

    public void setSearchPwButton(String title, OnClickListener clickListener) {
        if (searchPwButtonTextView != null) {
            searchPwButtonTextView.setText(title);
            searchPwButtonClickListener = clickListener;
        }
    }

    /**
     * Returns the view ids of the id field, the password field and the sign-up link as a
     * fixed-size Arrays.asList list. Adding or removing elements throws
     * UnsupportedOperationException.
     */
    public List<Integer> getBackupResourceIdList() {
        return Arrays.asList (
                R.id.etIdInput,
                R.id.etPasswordInput,
                R.id.nplogin_join_btn
        );
    }

}
