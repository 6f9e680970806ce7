/*
 * Base class for the Robolectric tests that drive the app's screens and services against a local
 * HTTP server reached through the http.proxyPort proxy. serverUp blocks until that port accepts
 * connections, and loggedOut clears BaseApplication's static login fields before each test.
 * Subclasses then log a user in with loggedInAs, start a screen, act on it, and poll with waitFor
 * while the main looper runs. The next, startIntent and startedService helpers build whatever
 * activity or service the app asked Android to start, and texts collects visible labels for
 * assertions.
 */
package com.solranex.refractory_of_window_magazine;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.solranex.refractory_of_window_magazine.base.BaseApplication;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What every test shares: the server stand-in, waiting on the main looper, and Android's part in starting screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Base URL for direct calls in server() and for the URLs that subclasses expect to see in
     * assertions.
     */
    protected static final String HOST = "http://www.magazine-host.example";

    @BeforeClass
    public static void serverUp() throws Exception {
        // Integer.parseInt(null) throws, so the whole class fails at once if http.proxyPort is not
        // set.
        int port = Integer.parseInt(System.getProperty("http.proxyPort"));
        // Tries to connect every 100 ms and rethrows the last failure at i = 301, after 302
        // attempts and about 30 s of sleeping.
        for (int i = 0; ; i++) {
            // Only the TCP connect is tested, and try-with-resources closes the socket before
            // returning.
            try (Socket s = new Socket("127.0.0.1", port)) {
                return;
            } catch (Exception e) {
                if (i > 300) throw e;
                Thread.sleep(100);
            }
        }
    }

    @Before
    public void loggedOut() {
        // These statics survive from one test to the next in the same JVM, so each test starts
        // logged out unless it calls loggedInAs.
        BaseApplication.isLogin = false;
        BaseApplication.UserId = 0;
        BaseApplication.UserRcode = "";
    }

    /** Runs the main looper until the condition holds (at most 20 s). */
    protected static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 20000;
        try {
            while (true) {
                // Runs the main-thread tasks posted so far before checking, so a condition that is
                // already true returns after a single idle pass; waitFor(() -> true) therefore
                // just drains the looper once.
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) return;
                // The AssertionError thrown here is not an Exception, so it escapes the catch
                // below unchanged. An exception thrown by the condition itself, such as a view not
                // yet present, ends the wait at once wrapped in an AssertionError.
                assertTrue("timed out", System.currentTimeMillis() < end);
                // Gives background threads time to post their results before the next idle.
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Calls the server stand-in directly (through the same proxy setting as the app). */
    protected static String server(String pathAndQuery) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(HOST + pathAndQuery).openConnection();
            // For status 400 and above the body comes from the error stream, so callers receive
            // the server's message text instead of an IOException.
            try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] b = new byte[8192];
                // InputStream.read on a non-empty buffer returns -1 or at least 1, so the loop
                // ends exactly at end of stream.
                for (int n; (n = in.read(b)) > 0; ) out.write(b, 0, n);
                // Decoded as UTF-8 so Chinese text in replies compares equal to the test's
                // literals.
                return out.toString("UTF-8");
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    protected static String enc(String s) {
        try {
            // Form encoding turns spaces into '+' and non-ASCII text into %XX bytes, which makes
            // the Chinese query values URL-safe.
            return URLEncoder.encode(s, "UTF-8");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The SMS code the stand-in last sent to this mobile. */
    protected static String smsCode(String mobile) {
        // trim removes any trailing newline the server puts after the code.
        return server("/__stub/code?mobile=" + mobile).trim();
    }

    /** Registers a user with the stand-in and logs the app in as that user, as a login would. */
    protected static JSONObject loggedInAs(String mobile, String password) {
        // A code must be requested first so /__stub/code has one for this mobile; the reply is
        // ignored.
        server("/App/GetVerifyCode2?mobile=" + mobile + "&vcode=&domain=" + enc("耐材杂志"));
        // smsCode must run after the request above; name, mobile, code and pwd vary, while the
        // other fields are sent as fixed or empty values.
        String reply = server("/App/register?name=" + enc("读者" + mobile) + "&mobile=" + mobile + "&mail=&code="
                + smsCode(mobile) + "&pwd=" + password + "&src=2&domain=&version=1.0");
        JSONObject o = JSON.parseObject(reply);
        // The whole "data" field goes to SetUserInfo as a string, as a login reply would, and the
        // first element is returned so tests can read its id and rcode.
        BaseApplication.instance.SetUserInfo(o.getString("data"));
        return o.getJSONArray("data").getJSONObject(0);
    }

    protected static <T extends Activity> T start(Class<T> c) {
        return Robolectric.buildActivity(c).setup().get();
    }

    /** Android's part: creates the activity that `from` started last. */
    protected static Activity next(Activity from) {
        // getNextStartedActivity removes the intent it returns, so each started activity can be
        // taken only once, and a second call returns the next one or null.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("no activity started", intent != null);
        return startIntent(intent);
    }

    @SuppressWarnings("unchecked")
    protected static Activity startIntent(Intent intent) {
        try {
            // Needs an explicit component; an implicit intent has no class name to load.
            Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(c, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Android's part: creates and starts the service that the app started last. */
    @SuppressWarnings("unchecked")
    protected static Service startedService() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertTrue("no service started", intent != null);
        try {
            Class<? extends Service> c = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            // Calls onCreate and then onStartCommand with flags 0 and startId 1, because
            // Robolectric does not create started services by itself.
            return Robolectric.buildService(c, intent).create().startCommand(0, 1).get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Every text shown under v, in order. */
    protected static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        // Visibility is checked only on the TextView itself, so visible text inside a hidden group
        // is still collected. Buttons and EditTexts count because they extend TextView, and the
        // order is depth-first, parent before children.
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        }
        return out;
    }
}
