package com.app.newbuildmax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.app.newbuildmax.Util.ApiClient;
import com.app.newbuildmax.Util.LibFile;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import stubserver.StubServer;

/** Starts the server stand-in once, points the app at it, and drives the app as a user would. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /** Answers that the app gets in place of the server's for the next request to a path: {HTTP code, body}. */
    private static final Map<String, Object[]> FAULTS = new ConcurrentHashMap<>();
    protected static final StubServer SERVER = startServer();
    private static final AtomicInteger USERS = new AtomicInteger();

    /** The app talks to a front that hands each request to the server unless a fault is set for its path. */
    private static StubServer startServer() {
        try {
            StubServer server = StubServer.start(0);
            HttpServer front = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
            front.createContext("/", exchange -> {
                Object[] fault = FAULTS.remove(exchange.getRequestURI().getPath());
                if (fault == null) {
                    server.handle(exchange);
                    return;
                }
                byte[] body = ((String) fault[1]).getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders((Integer) fault[0], body.length == 0 ? -1 : body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            });
            front.setExecutor(Executors.newCachedThreadPool());
            front.start();
            System.setProperty("newbuildmax.baseUrl", "http://127.0.0.1:" + front.getAddress().getPort() + "/");
            return server;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper until the condition holds (network answers arrive on it), at most 10 s. */
    protected static void idleUntil(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("condition not met in 10 s");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The app's next request to `path` (e.g. "login") is answered with this HTTP code and body instead of the server's. */
    protected static void answerNext(String path, int code, String body) {
        FAULTS.put("/" + path, new Object[] {code, body});
    }

    protected static void awaitToast(String text) throws Exception {
        idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Waits for the next screen that `from` starts (skipping system requests) and starts it as the system does. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T follow(Activity from) throws Exception {
        final Intent[] next = new Intent[1];
        idleUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null && next[0].getComponent() != null);
        Class<? extends Activity> type = Class.forName(next[0].getComponent().getClassName()).asSubclass(Activity.class);
        return (T) Robolectric.buildActivity(type, next[0]).setup().get();
    }

    /** Opens the app from the launcher and follows the splash to the screen it opens. */
    protected static Activity launch() throws Exception {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.app.newbuildmax");
        assertEquals(ActivitySplash.class.getName(), intent.getComponent().getClassName());
        return follow(start(ActivitySplash.class, intent));
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Posts a form straight to the server stand-in (set-up and the admin's work, not the app's). */
    protected static JsonObject post(String path, String... namesAndValues) throws Exception {
        StringBuilder form = new StringBuilder("apiKey=" + ApiClient.API_KEY);
        for (int i = 0; i < namesAndValues.length; i += 2) {
            form.append('&').append(namesAndValues[i]).append('=')
                    .append(URLEncoder.encode(namesAndValues[i + 1], "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(SERVER.baseUrl() + path).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream()) {
            return new JsonParser().parse(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getAsJsonObject();
        }
    }

    protected static String newEmail() {
        return "user" + USERS.incrementAndGet() + "_" + System.nanoTime() + "@example.com";
    }

    /** Registers a user with the server and stores it as the signed-in user, as login does. */
    protected static JsonObject signIn() throws Exception {
        String email = newEmail();
        JsonObject user = post("register", "name", "Pat Builder", "email", email, "password", "secret1",
                "deviceId", ApiClient.DEVICE_ID, "companyName", "Builder Co", "mobile", "5551234567")
                .getAsJsonObject("user");
        assertNotNull(user);
        LibFile libFile = LibFile.getInstance(RuntimeEnvironment.getApplication());
        libFile.setUserToken(user.get("accessToken").getAsString());
        libFile.setUserId(user.get("userId").getAsString());
        libFile.setFullName(user.get("name").getAsString());
        libFile.setEmailId(email);
        libFile.setMobile(user.get("mobile").getAsString());
        libFile.setKeepLogin("true");
        return user;
    }

    /** Creates a property of the signed-in user through the server and sets its approval, as the admin does. */
    protected static String createProperty(String name, String approvalStatusType) throws Exception {
        LibFile libFile = LibFile.getInstance(RuntimeEnvironment.getApplication());
        post("create-property", "accessToken", libFile.getUserToken(), "userId", libFile.getUserId(), "name", name,
                "address", "1 Main St", "billingAddress", "2 Bill St", "noOfUnits", "4", "extraInfo", "Gate code 12",
                "latitude", "43.65", "longitude", "-79.38");
        JsonObject list = post("properties", "accessToken", libFile.getUserToken(), "userId", libFile.getUserId(),
                "page", "1", "limit", "10", "search", name);
        String id = list.getAsJsonArray("properties").get(0).getAsJsonObject().get("propertyId").getAsString();
        post("admin/property-status", "propertyId", id, "approvalStatusType", approvalStatusType);
        return id;
    }

    /** Starts Main as the splash does for a kept login (new task, clearing the old one). */
    protected static ActivityMain openMain() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityMain.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return start(ActivityMain.class, intent);
    }
}
