package com.rallevex.studio.videoandphotodownloader;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Environment;
import android.os.Looper;

import com.rallevex.studio.videoandphotodownloader.services.ClipBoardService;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.Callable;

/** Serves post pages and their media on 127.0.0.1 and launches the app as a user would. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Fixed bodies that tests compare byte for byte with the saved files.
     */
    static final byte[] PHOTO = "photo bytes".getBytes(StandardCharsets.UTF_8);
    static final byte[] VIDEO = "video bytes".getBytes(StandardCharsets.UTF_8);
    HttpServer server;
    ActivityController<MainActivity> controller;

    @Before
    public void startServer() throws Exception {
        // Static state on the service outlives a test, so it is reset before each one.
        ClipBoardService.currentURL = "";
        // Port 0 lets the system choose a free port, which link() reads back; a backlog of 0 means
        // the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String image = "<meta property=\"og:image\" content=\"" + link("/media/photo.jpg") + "\">";
            String video = "<meta property=\"og:video:secure_url\" content=\"" + link("/media/clip.mp4") + "\">";
            // The photo page carries only og:image while the video page carries both tags, so
            // saving an .mp4 for it shows that the video tag wins. Any other path, such as
            // /p/missing/, gets a 404.
            byte[] body = path.equals("/p/photo/") ? image.getBytes(StandardCharsets.UTF_8)
                    : path.equals("/p/video/") ? (image + video).getBytes(StandardCharsets.UTF_8)
                    : path.equals("/media/photo.jpg") ? PHOTO : path.equals("/media/clip.mp4") ? VIDEO : null;
            // A length of -1 tells HttpServer that the response has no body.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) {
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    String link(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    MainActivity launch(boolean storagePermission) {
        if (storagePermission) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        // Overlay permission is granted so MainActivity does not open the settings screen, which
        // leaves the started-activity queue for the tests' own checks.
        ShadowSettings.setCanDrawOverlays(true);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    /** Copies the link, taps Paste and waits until the media is saved and listed. */
    void fetch(MainActivity activity, String path) throws Exception {
        // Files already in the folder set the baseline, so older files do not end the wait early.
        int before = saved().length;
        copy(activity, link(path));
        activity.findViewById(R.id.pasteBtn).performClick();
        // The save runs on a background thread; the condition holds only after its result has
        // refreshed the adapter on the main looper.
        idleUntil(() -> HistoryFragment.historyAdapter.getCount() > before);
    }

    static void copy(Context context, String text) {
        ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("link", text));
    }

    static void idleUntil(Callable<Boolean> condition) throws Exception {
        // Polls at most 400 times with 25 ms sleeps, about 10 seconds, idling the main looper each
        // time so posted callbacks run. On timeout it returns quietly and leaves the caller's
        // asserts to fail.
        for (int i = 0; i < 400 && !condition.call(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static File[] saved() {
        // This is the folder the tests expect the downloads to land in; a missing folder reads as
        // no files.
        File[] files = new File(Environment.getExternalStorageDirectory(), "InstagramDownloader").listFiles();
        files = files == null ? new File[0] : files;
        Arrays.sort(files);
        // The order here is by file name, which the tests index into.
        return files;
    }
}
