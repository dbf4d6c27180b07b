package kr.co.callalin.npaccount.auth;

import android.content.Context;

import com.callalin.core.requestpostman.constants.NXToyLoginType;

import kr.co.callalin.android.sns.nxcom.NPNexonCom;

/**
 * Hands out the account module of a login type.
 */
public class NXPProviderManager {
    private static NXPProviderManager instance;

    private final NPNexonCom nexonCom = new NPNexonCom();

    public static synchronized NXPProviderManager getInstance() {
        if (instance == null) {
            instance = new NXPProviderManager();
        }
        return instance;
    }

    public void init(Context context) {
        nexonCom.init(context);
    }

    /** The module of the login type, or null for a type without one. */
    public Object getProvider(int loginType) {
        if (loginType == NXToyLoginType.LoginTypeNXCom.getValue()) {
            return nexonCom;
        }
        return null;
    }
}
