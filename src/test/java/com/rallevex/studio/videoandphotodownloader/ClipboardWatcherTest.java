package com.rallevex.studio.videoandphotodownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.rallevex.studio.videoandphotodownloader.services.ClipBoardService;
import com.txusballesteros.bubbles.BubbleLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Drives the clipboard service directly. Copying a post link while the app is in the background
 * must store it and show a trash and a bubble overlay, and tapping the bubble must reopen
 * MainActivity, which downloads the link and clears the stored URL. It also checks when the
 * overlays go away and that plain text or a missing overlay permission shows none.
 */
public class ClipboardWatcherTest extends AppTestBase {

    ClipBoardService startWatcher(MainActivity activity) {
        // The service is built from the intent MainActivity started, so its real create step runs
        // under Robolectric rather than only being recorded.
        return Robolectric.buildService(ClipBoardService.class,
                shadowOf(activity).getNextStartedService()).create().get();
    }

    /** The overlay windows that the watcher shows: the trash, then the bubble. */
    static List<View> windows(Context service) {
        // Only views added as application overlays through the service's WindowManager are kept.
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(
                service.getSystemService(Context.WINDOW_SERVICE))).getViews();
        return views.stream().filter(view -> ((WindowManager.LayoutParams) view.getLayoutParams()).type
                == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY).collect(Collectors.toList());
    }

    @Test
    public void copiedLinkShowsABubbleWhoseTapLoadsItInTheApp() throws Exception {
        MainActivity activity = launch(true);
        ClipBoardService service = startWatcher(activity);
        // Pausing and stopping sends the app to the background, as when a link is copied in
        // another app.
        controller.pause().stop();
        String post = link("/p/photo/");
        copy(service, post);

        assertEquals(post, ClipBoardService.currentURL);
        // Index 1 is the bubble because the trash window is added first.
        View bubble = windows(service).get(1);
        // A down and an up at the same point with no movement in between reads as a tap, not a
        // drag.
        bubble.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        bubble.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        Intent open = shadowOf(service).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        // The flags must match exactly: a new task because a Service has no task of its own, and
        // clear-top to reuse the MainActivity already on the stack.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, open.getFlags());

        // newIntent hands the tap's intent to the existing activity before it restarts; that is
        // what should paste and download the stored link.
        controller.newIntent(open).restart().resume();
        idleUntil(() -> HistoryFragment.historyAdapter.getCount() == 1);
        assertEquals(post, ((EditText) activity.findViewById(R.id.url)).getText().toString());
        assertEquals(1, saved().length);
        // Once used, the stored link is cleared, so the pause and resume that follow must not
        // start a second download.
        assertEquals("", ClipBoardService.currentURL);
        controller.pause().resume();
        assertEquals(1, HistoryFragment.historyAdapter.getCount());

        // With no new copy for 8 seconds, both overlays are removed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        assertTrue(windows(service).isEmpty());
        copy(service, link("/p/video/"));
        assertEquals(2, windows(service).size());
        // A copy made while the overlays show adds no further windows, and the following 8 seconds
        // still remove them all.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        copy(service, link("/p/photo/"));
        assertEquals(2, windows(service).size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        assertTrue(windows(service).isEmpty());
    }

    @Test
    public void noLinkOrNoOverlayPermissionShowsNoBubble() {
        MainActivity activity = launch(true);
        ClipBoardService service = startWatcher(activity);
        copy(service, "just some words");
        // Text without a link is not stored and shows nothing.
        assertEquals("", ClipBoardService.currentURL);
        assertTrue(windows(service).isEmpty());

        ShadowSettings.setCanDrawOverlays(false);
        copy(service, link("/p/photo/"));
        // Without overlay permission the link is still stored; only the overlays are skipped.
        assertEquals(link("/p/photo/"), ClipBoardService.currentURL);
        assertTrue(windows(service).isEmpty());
    }
}
