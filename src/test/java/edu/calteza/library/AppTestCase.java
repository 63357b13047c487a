/*
 * Base for the Robolectric tests. Before each test it builds MainActivity through its full
 * lifecycle and takes the WebView from MainActivity's static field, so every helper acts on that
 * one instance. Tests fake navigation by pushing history entries and calling MainActivity's static
 * WebViewClient directly, then read back what the app loaded through the shadow. A local
 * HttpServer can record each request into requests, and it is stopped after every test. The dialog
 * helpers drain the main looper so queued UI work runs before a dialog is read and after a button
 * is pressed.
 */
package edu.calteza.library;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts MainActivity as the app does and lets a test play its WebView: Robolectric's WebView
 * loads nothing and fires no callback by itself.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    /**
     * Tests compare loaded URLs against this root and call serve(8080, ...) when the app has to
     * reach it.
     */
    protected static final String SITE = "http://localhost:8080/";

    protected MainActivity activity;
    /**
     * Read from MainActivity's static field after setup, so it is the WebView that the activity
     * built.
     */
    protected WebView webView;
    /** Each request that the server got: method, path and query, Cookie, Content-Length, body. */
    protected final List<String> requests = new ArrayList<>();
    /**
     * Null unless serve was called, which is why stopServer checks it.
     */
    private HttpServer server;

    @Before
    public void startMainActivity() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        webView = MainActivity.mainWebView;
    }

    @After
    public void stopServer() {
        if (server != null) {
            // A delay of 0 stops at once. Otherwise the port would stay bound and a later serve on
            // the same port would fail to bind.
            server.stop(0);
        }
    }

    /** Answers every request on localhost:port with this status and body. */
    protected void serve(int port, int status, String body) throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", exchange -> {
            // The body is read before answering. A request without a body records an empty string
            // and a missing header records "null", so a plain GET logs as "GET /items null null "
            // with a trailing space.
            String received = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
                    + exchange.getRequestHeaders().getFirst("Cookie") + " "
                    + exchange.getRequestHeaders().getFirst("Content-Length") + " " + received);
            byte[] answer = body.getBytes(StandardCharsets.UTF_8);
            // The length is counted in bytes, not characters, so a body with non-ASCII text is
            // framed correctly.
            exchange.sendResponseHeaders(status, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
    }

    /** The WebView now shows this page. */
    protected void page(String url) {
        // Only the shadow's history changes: nothing is loaded and no client callback fires.
        // getUrl then returns this URL, and back and forward can walk these entries.
        shadowOf(webView).pushEntryToHistory(url);
    }

    /** The WebView shows this page and has finished loading it. */
    protected void finished(String url) {
        page(url);
        // Called by hand because Robolectric's WebView never reports a load as finished.
        MainActivity.webViewClient.onPageFinished(webView, url);
    }

    /** A link on the page that the WebView shows is followed. */
    protected boolean click(String url) {
        // Returns the client's own answer: true when the app handled the URL itself.
        return MainActivity.webViewClient.shouldOverrideUrlLoading(webView, url);
    }

    protected String lastLoadedUrl() {
        return shadowOf(webView).getLastLoadedUrl();
    }

    protected Intent nextStartedActivity() {
        return shadowOf(activity).getNextStartedActivity();
    }

    protected SharedPreferences prefs() {
        return activity.getSharedPreferences(activity.getString(R.string.shared_prefs_name), Context.MODE_PRIVATE);
    }

    protected static AlertDialog latestDialog() {
        // Draining first runs any posted work that shows a dialog. Without it, the latest dialog
        // could still be an older one.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    protected static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        // Idling after the click lets the button's handler, and any work it posts, finish before
        // the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
