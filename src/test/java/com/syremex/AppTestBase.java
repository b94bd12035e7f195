package com.syremex;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.syremex.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.xutils.x;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Starts the backend stand-in for each test and points the app at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static StubServer server;
    protected Application app;

    @Before
    public void startServer() throws Exception {
        restartServer(new File("stubs/server"));
        app = RuntimeEnvironment.getApplication();
        // xUtils keeps the first Application it is given; each test has its own.
        Field field = x.Ext.class.getDeclaredField("app");
        field.setAccessible(true);
        field.set(null, app);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** A fresh server with the state in dir, on the port the app already points at. */
    protected static void restartServer(File dir) throws Exception {
        String address = System.getProperty("fcb.server");
        if (server != null) {
            server.stop();
        }
        server = new StubServer(dir, address == null ? 0 : Integer.parseInt(address.split(":")[1]));
        System.setProperty("fcb.server", server.address());
    }

    /** Idles the main looper until the condition holds, as the app's callbacks arrive there. */
    protected static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("condition not met in time");
    }

    /** Lets a second of answers arrive, for checks that nothing follows. */
    protected static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    /** What the web view would get for url. */
    protected static byte[] fetch(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            return in.readAllBytes();
        }
    }

    protected static String page(String url) throws IOException {
        return new String(fetch(url), StandardCharsets.UTF_8);
    }

    /** "WxH" of the image the server serves at path. */
    protected static String imageSize(String path) {
        try {
            byte[] image = fetch("http://" + server.address() + path);
            Bitmap bitmap = BitmapFactory.decodeByteArray(image, 0, image.length);
            return bitmap.getWidth() + "x" + bitmap.getHeight();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Clicks the shown button with this text below root; false if there is none. */
    protected static boolean click(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (root instanceof Button && text.equals(((Button) root).getText().toString())) {
            return root.performClick();
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (click(((ViewGroup) root).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Clicks a button of the action sheet or dialog shown over activity. */
    protected static void click(Activity activity, String text) {
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(text, dialog != null && dialog.isShowing() && click(dialog.getWindow().getDecorView(), text)
                || click(activity.getWindow().getDecorView(), text));
    }

    /** The message of the dialog shown last. */
    protected static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView content = dialog == null ? null : dialog.findViewById(R.id.content);
        return content == null ? null : content.getText().toString();
    }

    /** A JPEG photo of the given size in the pictures folder. */
    protected static String photo(String name, int width, int height) throws IOException {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getPath();
    }

    protected void save(String key, String value) {
        app.getSharedPreferences("data", Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    protected String saved(String key) {
        return app.getSharedPreferences("data", Context.MODE_PRIVATE).getString(key, null);
    }

    protected void loggedIn(String mobile) {
        app.getSharedPreferences("data", Context.MODE_PRIVATE).edit().putInt("login", 1).putString("mobile", mobile).commit();
    }

    protected void personSaved(String name, String id, String identityCard) {
        save("name", name);
        save("id", id);
        save("identitycard", identityCard);
    }

    /** The activity that from started last, checked to be of the given class, and brought up. */
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
