// Stand-in for the account server of the sign-in service: an in-process store of the accounts
// that the host or a test registers here, answering logins from them (no network).
package kr.co.callalin.android.sns;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import kr.co.callalin.npaccount.auth.result.NXToyLoginResult;

public final class NPAccountServer {

    /** What a login of the account answers before it may succeed. */
    public enum Mark { NONE, WITHDRAWN, NEED_AUTH, NEED_CHANNELING_AGREE }

    /** Page where the user agrees to channeling; the account's npsn is added as a query. */
    public static final String CHANNELING_URL = "https://account.example/channeling/agree";

    private static NPAccountServer instance;

    private final List<Account> accounts = new ArrayList<Account>();
    private long lastNpsn = 100000;
    private Account waitingRecovery;
    private Account waitingResolve;

    private static class Account {
        long npsn;
        int loginType;
        String id;
        byte[] passwordHash;
        String umKey;
        Mark mark;
        String token;
        String authTicket;
    }

    public static synchronized NPAccountServer getInstance() {
        if (instance == null) {
            instance = new NPAccountServer();
        }
        return instance;
    }

    /** Registers an account logged in with this ID and password; returns its npSN. */
    public synchronized long registerNexonAccount(String id, String password, Mark mark) {
        Account account = register(-1, mark);
        account.id = id;
        account.passwordHash = hash(password.getBytes(StandardCharsets.UTF_8));
        return account.npsn;
    }

    /** Registers an account logged in with this (social) login type; returns its npSN. */
    public synchronized long registerAccount(int loginType, Mark mark) {
        return register(loginType, mark).npsn;
    }

    /** Forgets every account and every waiting recovery, resolve or verification. */
    public synchronized void clear() {
        accounts.clear();
        waitingRecovery = null;
        waitingResolve = null;
    }

    public synchronized NXToyLoginResult loginWithId(String id, byte[] password, long sessionNpsn) {
        for (Account account : accounts) {
            if (account.id != null && account.id.equals(id)) {
                if (!MessageDigest.isEqual(account.passwordHash, hash(password))) {
                    return fail(NXToyErrorCode.INVALID_PASSWORD, "The password is wrong.");
                }
                return answer(account, sessionNpsn);
            }
        }
        return fail(NXToyErrorCode.NOT_EXIST_USER, "No account has this ID.");
    }

    public synchronized NXToyLoginResult login(int loginType, long sessionNpsn) {
        for (Account account : accounts) {
            if (account.id == null && account.loginType == loginType) {
                return answer(account, sessionNpsn);
            }
        }
        return fail(NXToyErrorCode.NOT_EXIST_USER, "No account is registered for this login type.");
    }

    /** Ends the withdrawal of the account whose login answered it, and logs it in. */
    public synchronized NXToyLoginResult recover() {
        Account account = waitingRecovery;
        if (account == null) {
            return fail(NXToyErrorCode.NOT_EXIST_USER, "No account is waiting for recovery.");
        }
        waitingRecovery = null;
        account.mark = Mark.NONE;
        return issue(account, 0, null);
    }

    /** Logs in the account whose login met another logged-in user. */
    public synchronized NXToyLoginResult resolve() {
        Account account = waitingResolve;
        if (account == null) {
            return fail(NXToyErrorCode.NOT_EXIST_USER, "No login is waiting to be resolved.");
        }
        waitingResolve = null;
        return issue(account, 0, null);
    }

    /** A ticket for the verification page of an account that needs it, or null for an unknown login. */
    public synchronized String prepareAuth(long npsn, String token) {
        for (Account account : accounts) {
            if (account.npsn == npsn && account.mark == Mark.NEED_AUTH && token != null && token.equals(account.token)) {
                account.authTicket = UUID.randomUUID().toString();
                return account.authTicket;
            }
        }
        return null;
    }

    /** The user verified the account on the page: its logins no longer need it. */
    public synchronized boolean completeAuth(String ticket) {
        for (Account account : accounts) {
            if (ticket != null && ticket.equals(account.authTicket)) {
                account.authTicket = null;
                account.mark = Mark.NONE;
                return true;
            }
        }
        return false;
    }

    private Account register(int loginType, Mark mark) {
        Account account = new Account();
        account.npsn = ++lastNpsn;
        account.loginType = loginType;
        account.umKey = UUID.randomUUID().toString();
        account.mark = mark == null ? Mark.NONE : mark;
        accounts.add(account);
        return account;
    }

    private NXToyLoginResult answer(Account account, long sessionNpsn) {
        switch (account.mark) {
            case WITHDRAWN:
                waitingRecovery = account;
                return fail(NXToyErrorCode.WITHDRAWAL_PROCESSING_BY_THE_USER, "This account is being withdrawn.");
            case NEED_CHANNELING_AGREE:
                NXToyLoginResult result = fail(NXToyErrorCode.NEED_CHANNELING_AGREE, "This account needs the channeling agreement.");
                try {
                    result.errorDetail = new JSONObject()
                            .put("channelingErrorMessage", "Agree to the channeling terms to log in with this account.")
                            .put("channelingUrl", CHANNELING_URL + "?npsn=" + account.npsn).toString();
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                return result;
            case NEED_AUTH:
                return issue(account, NXToyErrorCode.NEED_AUTH.getCode(), "This account needs verification.");
            default:
                if (sessionNpsn != 0 && sessionNpsn != account.npsn) {
                    waitingResolve = account;
                    return fail(NXToyErrorCode.USING_NPSN_USER_NEED_RESOLVE, "Another user is logged in.");
                }
                return issue(account, 0, null);
        }
    }

    private static NXToyLoginResult issue(Account account, int code, String text) {
        account.token = UUID.randomUUID().toString();
        NXToyLoginResult result = new NXToyLoginResult(code, text, text, NXToyRequestTag.Login.getValue());
        result.result.npSN = account.npsn;
        result.result.npToken = account.token;
        result.result.umKey = account.umKey;
        return result;
    }

    private static NXToyLoginResult fail(NXToyErrorCode code, String text) {
        return new NXToyLoginResult(code.getCode(), text, text, NXToyRequestTag.Login.getValue());
    }

    private static byte[] hash(byte[] password) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(password);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
