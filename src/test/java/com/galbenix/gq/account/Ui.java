/*
 * Shared helpers for the account tests, built on AppTest's looper waits.
 */
package com.galbenix.gq.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.galbenix.gq.AppTest;
import com.galbenix.gq.activity.LoginActivity;
import com.sun.net.httpserver.HttpServer;

import gqapi.ApiServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.robolectric.Robolectric;

/** Small helpers for the account screens: the launcher, the next started screen. */
final class Ui {

    /** The launcher screen, past the first-run splash it opens. */
    static LoginActivity login() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Popping the first-run splash intent empties the queue, so a later getNextStartedActivity
        // sees only screens the test itself causes.
        shadowOf(login).getNextStartedActivity();
        return login;
    }

    /** Waits for the activity to start another screen and checks which. */
    static Intent awaitStarted(Activity a, Class<?> screen) {
        Intent[] next = new Intent[1];
        // The one-element array lets the lambda hand out the intent it popped. The first intent
        // popped must name the expected screen.
        AppTest.await(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
        assertEquals(screen.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    /** Answers every request on the back end's port with this body (the API stand-in stopped first). */
    static HttpServer serve(String body) throws IOException {
        // Binds the same address and port as ApiServer, so it can only start after that server
        // stopped. Every path gets status 200 and this body.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", ApiServer.DEFAULT_PORT), 0);
        server.createContext("/", ex -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, bytes.length);
            ex.getResponseBody().write(bytes);
            // close ends the exchange, so the client receives the full response.
            ex.close();
        });
        server.start();
        return server;
    }

    private Ui() {
    }
}
