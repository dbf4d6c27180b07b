/*
 * login and NXLogin record in instance fields which login type started the flow, and for NXLogin
 * the id, then call NPAccountServer synchronously and hand its result to answer. recoverUser and
 * resolveAlreadyLoginedUser use the type and id left by the last of those two calls, so call order
 * matters: before any login they use type 0 and no id. answer copies npSN, token and umKey into
 * the shared session only when errorCode is 0, and posts the listener call to the main looper
 * whatever the outcome.
 */
package kr.co.callalin.npaccount;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.session.model.NXToySession;

import kr.co.callalin.android.sns.NPAccountServer;
import kr.co.callalin.android.sns.nxcom.NPNexonCom;
import kr.co.callalin.npaccount.auth.NXPProviderManager;
import kr.co.callalin.npaccount.auth.result.NXToyLoginResult;
import kr.co.callalin.toy.listener.NPListener;

/**
 * The account calls of the host app. Each asks the account server, keeps the logged-in user in
 * NXToySessionManager's session on success, and answers its listener on the main thread.
 */
public class NPAccount {
    private static NPAccount instance;

    /**
     * Bound to the main looper, so answer can run on any thread and listeners still run on the UI
     * thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    // The login a recovery or resolve finishes.
    private int lastLoginType;
    /**
     * Set only by NXLogin and cleared by login; while non-null, a successful answer also caches it
     * on the NXCom provider.
     */
    private String lastNexonId;

    public static synchronized NPAccount getInstance(Context context) {
        if (instance == null) {
            instance = new NPAccount();
        }
        // Runs on every call, not only the first: each caller's Context inits the NXCom module
        // again and replaces the locale manager if its application context differs.
        NXPProviderManager.getInstance().init(context);
        NXToyLocaleManager.getInstance(context);
        return instance;
    }

    public void login(Activity activity, int type, NPListener listener) {
        lastLoginType = type;
        lastNexonId = null;
        // Passes the npsn the session holds now, before this login's result replaces it.
        answer(NPAccountServer.getInstance().login(type, currentNpsn()), listener);
    }

    public void NXLogin(Activity activity, String id, byte[] password, NPListener listener) {
        // Fixed to the NXCom type, so answer later finds the NXCom provider for the id cache.
        lastLoginType = NXToyLoginType.LoginTypeNXCom.getValue();
        lastNexonId = id;
        answer(NPAccountServer.getInstance().loginWithId(id, password, currentNpsn()), listener);
    }

    public void recoverUser(Activity activity, NPListener listener) {
        // Has no type of its own: answer stamps the session with lastLoginType from the last login
        // or NXLogin.
        answer(NPAccountServer.getInstance().recover(), listener);
    }

    public void resolveAlreadyLoginedUser(Activity activity, NPListener listener) {
        answer(NPAccountServer.getInstance().resolve(), listener);
    }

    private long currentNpsn() {
        // Reads the shared session each time, so it shows what the last successful answer stored.
        return NXToySessionManager.getInstance().getSession().getNpsn();
    }

    private void answer(final NXToyLoginResult result, final NPListener listener) {
        // On failure the session is left as it was; the listener still gets the result.
        if (result.errorCode == 0) {
            NXToySession session = NXToySessionManager.getInstance().getSession();
            session.setNpsn(result.result.npSN);
            session.setNPToken(result.result.npToken);
            session.setUMKey(result.result.umKey);
            // The type comes from the field, not from the result, so it is the type of the login
            // started last.
            session.setType(lastLoginType);
            if (lastNexonId != null) {
                // The cast holds because lastNexonId is set only together with the NXCom type, and
                // getProvider returns the NXCom module for exactly that type.
                NPNexonCom nexonCom = (NPNexonCom) NXPProviderManager.getInstance().getProvider(lastLoginType);
                nexonCom.setCachedNexonAccountId(lastNexonId);
            }
        }
        // Posted even when already on the main thread, so the listener runs after the current call
        // returns, not inside it.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onResult(result);
            }
        });
    }
}
