package kr.co.callalin.toy.listener;

import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * Receives the result of an account request. errorCode 0 is success.
 */
public interface NPListener {
    void onResult(NXToyResult result);
}
