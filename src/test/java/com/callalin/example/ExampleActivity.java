/*
 * onCreate starts an NxLogServer, points NexonAnalytics at its domain, queues one example_start
 * log, registers one Google account with the account server, and shows the login chooser for three
 * types with a listener that prints the result. onDestroy stops the log server. logServer is
 * package-visible so ExampleActivityTest can read the logs it received.
 */
package com.callalin.example;

import android.app.Activity;
import android.os.Bundle;

import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.nexonanalyticssdk.NexonAnalytics;
import com.callalin.nexonanalyticssdk.NxGameClientInfo;
import com.callalin.nexonanalyticssdk.server.NxLogServer;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kr.co.callalin.android.sns.NPAccountServer;
import kr.co.callalin.toy.android.ui.auth.NXPLoginSelectDialog;
import kr.co.callalin.toy.listener.NPListener;

/**
 * A host app's Activity doing the host's part of both libraries: it points the analytics library
 * at the log-server replacement, enqueues one log, and shows the login chooser.
 */
public class ExampleActivity extends Activity {

    NxLogServer logServer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // Port 0 lets the server take a free ephemeral port; domain() then reports where it
            // listens.
            logServer = NxLogServer.start(0);
        } catch (IOException e) {
            // The checked failure becomes unchecked, so the Activity fails to start rather than
            // running without a server.
            throw new IllegalStateException(e);
        }
        NexonAnalytics analytics = NexonAnalytics.getInstance();
        // Service id and server domain go into the client info; the initialize log
        // ExampleActivityTest waits for follows from this call.
        analytics.initialize(this, new NxGameClientInfo("example-service", logServer.domain()));
        Map<String, Object> body = new HashMap<>();
        body.put("screen", "title");
        analytics.enqueueLog("example_start", body);

        // The sign-in stand-in holds one Google account, so tapping Google logs in.
        NPAccountServer.getInstance().registerAccount(NXToyLoginType.LoginTypeGoogle.getValue(), NPAccountServer.Mark.NONE);
        // Listed as FaceBook, Google, Guest, yet ExampleActivityTest's click on the first button
        // gives the Google type, so the chooser does not keep this order.
        List<Integer> memberships = Arrays.asList(NXToyLoginType.LoginTypeFaceBook.getValue(),
                NXToyLoginType.LoginTypeGoogle.getValue(), NXToyLoginType.LoginTypeGuest.getValue());
        NXPLoginSelectDialog dialog = NXPLoginSelectDialog.newInstance(this, memberships);
        dialog.setResultListener(new NPListener() {
            @Override
            public void onResult(NXToyResult result) {
                System.out.println("Login result: " + result.errorCode + " " + result.errorText);
            }
        });
        // Shown under TAG so the test can find it with findFragmentByTag.
        dialog.show(getFragmentManager(), NXPLoginSelectDialog.TAG);
    }

    @Override
    protected void onDestroy() {
        // Stopped before super.onDestroy, so the server ends together with the Activity.
        logServer.stop();
        super.onDestroy();
    }
}
