package com.rallevex.studio.videoandphotodownloader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.liulishuo.magicprogresswidget.MagicProgressCircle;
import com.rallevex.studio.videoandphotodownloader.services.ClipBoardService;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

/**
 * End-to-end tests of the download tab against the local server. Pasting a photo or video post
 * link previews and saves its media, while missing storage permission or bad input leads to a
 * request or a toast. Share and repost save the file again and fire the matching intents, clear
 * resets the field, and the store buttons open market links or fall back to web links.
 */
public class DownloadScreenTest extends AppTestBase {

    @Test
    public void pastedPhotoLinkIsPreviewedSavedAndListedFirst() throws Exception {
        // A file with an older name already in the folder checks that the new save is listed ahead
        // of it.
        File older = new File(new File(android.os.Environment.getExternalStorageDirectory(), "InstagramDownloader"), "1000.mp4");
        older.getParentFile().mkdirs();
        older.createNewFile();
        MainActivity activity = launch(true);
        // Resetting the static click counter makes the count after one paste exactly 1.
        ClipBoardService.noOfClick = 0;
        fetch(activity, "/p/photo/");

        assertEquals(link("/p/photo/"), ((EditText) activity.findViewById(R.id.url)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imageLay).getVisibility());
        // saved() is ordered by name, so with 1000.mp4 first the new photo is at index 1.
        File photo = saved()[1];
        assertTrue(photo.getName().endsWith(".jpg"));
        assertArrayEquals(PHOTO, Files.readAllBytes(photo.toPath()));
        // Adapter position 0 holds the newest file as an absolute path.
        assertEquals(photo.getAbsolutePath(), HistoryFragment.historyAdapter.getItem(0));
        assertEquals(2, HistoryFragment.historyAdapter.getCount());
        // No ad loads, so the tap is counted and pasting runs at once.
        assertEquals(1, ClipBoardService.getNoOfClick());
    }

    @Test
    public void pastedVideoLinkSavesAnMp4AndRunsTheProgressRing() throws Exception {
        MainActivity activity = launch(true);
        fetch(activity, "/p/video/");

        assertTrue(saved()[0].getName().endsWith(".mp4"));
        assertArrayEquals(VIDEO, Files.readAllBytes(saved()[0].toPath()));
        View playBtn = activity.findViewById(R.id.playBtn);
        assertEquals(View.VISIBLE, playBtn.getVisibility());
        MagicProgressCircle ring = (MagicProgressCircle) activity.findViewById(R.id.magicProgressBarE1);
        // The ring starts below full and fills over simulated time; 30 seconds of idling lets it
        // reach 1.0, after which the play button is enabled.
        assertTrue(ring.getPercent() < 1.0f);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(1.0f, ring.getPercent(), 0f);
        assertTrue(playBtn.isEnabled());
    }

    @Test
    public void pasteWithoutStoragePermissionAsksForIt() {
        // launch(false) leaves both storage permissions ungranted.
        MainActivity activity = launch(false);
        copy(activity, "http://127.0.0.1/p/photo/");
        activity.findViewById(R.id.pasteBtn).performClick();

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(MainFragment_1.REQUEST_ID_MULTIPLE_PERMISSIONS, request.requestCode);
        assertTrue(Arrays.asList(request.requestedPermissions).contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        // The paste stops at the permission check, so the link never reaches the field.
        assertEquals("", ((EditText) activity.findViewById(R.id.url)).getText().toString());
    }

    @Test
    public void pasteMistakesAreReported() throws Exception {
        MainActivity activity = launch(true);
        View paste = activity.findViewById(R.id.pasteBtn), preview = activity.findViewById(R.id.imageLay);
        String wrongUrl = activity.getString(R.string.wrong_url);

        // Text without a URL is refused at once with a toast, and the preview stays hidden.
        copy(activity, "not a link");
        paste.performClick();
        assertEquals(wrongUrl, ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, preview.getVisibility());

        // The preview is made visible first to show that a failed lookup hides it again.
        preview.setVisibility(View.VISIBLE);
        copy(activity, link("/p/missing/"));
        paste.performClick();
        // A well-formed link first shows the loading toast; the server's 404 then leads to the
        // wrong-URL toast once the background fetch ends.
        assertEquals(activity.getString(R.string.loading_wait), ShadowToast.getTextOfLatestToast());
        idleUntil(() -> wrongUrl.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(wrongUrl, ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, preview.getVisibility());

        // With no active network, ConnectionDetector reports offline and the paste is refused with
        // a toast; no file was saved at any step of this test.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        paste.performClick();
        assertEquals(activity.getString(R.string.check_internet), ShadowToast.getTextOfLatestToast());
        assertEquals(0, saved().length);
    }

    @Test
    public void shareSavesTheFileAgainAndOffersIt() throws Exception {
        MainActivity activity = launch(true);
        fetch(activity, "/p/photo/");
        // Share downloads the media again as a new file, so two files exist and the chooser's
        // stream points at the newer one.
        activity.findViewById(R.id.shareBtn).performClick();
        idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The send intent reaches the user wrapped in a system chooser.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/*", share.getType());
        assertEquals(2, saved().length);
        assertEquals(Uri.fromFile(saved()[1]), share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void repostSavesTheFileAndSharesItWithoutInstagram() throws Exception {
        MainActivity activity = launch(true);
        fetch(activity, "/p/video/");
        // Repost also saves again but sends directly without a chooser; with the target app
        // absent, the intent has no package and a toast says so.
        activity.findViewById(R.id.rePost).performClick();
        idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent send = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/*", send.getType());
        assertNull(send.getPackage());
        assertEquals(Uri.fromFile(saved()[1]), send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("Instagram Not Installed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void clearEmptiesTheFieldAndShowsTheHint() {
        MainActivity activity = launch(true);
        EditText url = (EditText) activity.findViewById(R.id.url);
        url.setText("typed text");
        // Removing the hint first proves that the click puts it back.
        url.setHint(null);
        activity.findViewById(R.id.checkBtn).performClick();

        assertEquals("", url.getText().toString());
        assertEquals(activity.getString(R.string.pasteURL), url.getHint().toString());
    }

    @Test
    public void storeLinksOpenTheMarketElseTheWebStore() throws Exception {
        MainActivity activity = launch(true);
        // Buttons and app ids are paired by index; each click must open that id's market link.
        int[] buttons = {R.id.ram_booster, R.id.insta_downloader, R.id.fb_downloader};
        String[] apps = {"com.softinstudio.rambooster", "com.softinstudio.batterycharger",
                "com.rallevex.studio.videodownloaderforfacebook"};
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            assertEquals("market://details?id=" + apps[i], shadowOf(activity).getNextStartedActivity().getDataString());
        }

        // Only a browser is installed: market: links find nothing.
        shadowOf(activity.getApplication()).checkActivities(true);
        // The browser is registered for http VIEW intents only. With checkActivities on, market:
        // intents then resolve to nothing and each button must fall back to the http web-store
        // link.
        ComponentName browser = new ComponentName("browser", "browser.Browser");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(browser);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("http");
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(browser, web);
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            assertEquals("http://play.google.com/store/apps/details?id=" + apps[i],
                    shadowOf(activity).getNextStartedActivity().getDataString());
        }
    }
}
