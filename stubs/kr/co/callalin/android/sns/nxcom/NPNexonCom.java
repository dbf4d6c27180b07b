// Stand-in for the sign-in service's ID/password account module: it keeps the last logged-in ID,
// asks NPAccountServer for the verification of an account, and shows plain pages for the service's
// own screens.
package kr.co.callalin.android.sns.nxcom;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.session.model.NXToySession;

import org.json.JSONException;
import org.json.JSONObject;

import kr.co.callalin.android.sns.NPAccountServer;
import kr.co.callalin.android.sns.NPAuthListener;

public class NPNexonCom {
    private static final String PREFERENCES = "np_account_module";
    private static final String KEY_ACCOUNT_ID = "cachedAccountId";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Context context;

    /** Gives the module the application's preferences, where the last ID is kept across runs. */
    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public String getCachedNexonAccountId() {
        return context == null ? null : preferences().getString(KEY_ACCOUNT_ID, null);
    }

    /** Keeps the ID of a successful login. */
    public void setCachedNexonAccountId(String id) {
        if (context != null) {
            preferences().edit().putString(KEY_ACCOUNT_ID, id).apply();
        }
    }

    /**
     * Answers 0 with a "toyresult" JSON carrying result.encrypt, the ticket of the verification
     * page, when the session holds the login that asked for verification; otherwise an error.
     */
    public void prepareNexonAuth(Activity activity, NXToySession session, final NPAuthListener listener) {
        String ticket = NPAccountServer.getInstance().prepareAuth(session.getNpsn(), session.getNPToken());
        final int code = ticket == null ? NXToyErrorCode.NOT_EXIST_USER.getCode() : 0;
        final JSONObject toyResult = new JSONObject();
        try {
            toyResult.put("errorCode", code);
            if (ticket == null) {
                toyResult.put("errorText", "No login is waiting for verification.");
            } else {
                toyResult.put("errorText", "").put("result", new JSONObject().put("encrypt", ticket));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Bundle bundle = new Bundle();
                bundle.putString("toyresult", toyResult.toString());
                listener.onResult(code, toyResult.toString(), bundle);
            }
        });
    }

    /** The verification page: confirming it verifies the account of the ticket. */
    public void showNXAuth(Activity activity, NXToySession session, final String encrypt, final NPAuthListener listener) {
        new AlertDialog.Builder(activity)
                .setTitle("Account verification")
                .setMessage("Confirm that this login is yours.")
                .setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        boolean verified = NPAccountServer.getInstance().completeAuth(encrypt);
                        listener.onResult(verified ? 0 : NXToyErrorCode.NOT_EXIST_USER.getCode(), null, new Bundle());
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onResult(NXToyErrorCode.LOGIN_USER_CANCELED.getCode(), null, new Bundle());
                    }
                })
                .show();
    }

    public void showSignUpDialog(Activity activity) {
        showPage(activity, "Sign up");
    }

    public void showSearchIDDialog(Activity activity) {
        showPage(activity, "Find ID");
    }

    public void showSearchPasswordDialog(Activity activity) {
        showPage(activity, "Find password");
    }

    private void showPage(Activity activity, String name) {
        new AlertDialog.Builder(activity)
                .setTitle(name)
                .setMessage(name + " page of the account service.")
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    private SharedPreferences preferences() {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
