package com.rallevex.studio.videoandphotodownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * Tests the History tab with three pre-made files. Rows run newest first by name, and only videos
 * show a play icon. Delete removes both the file and its row unless the file is already gone.
 * Repost sends the row's file with a type taken from its extension, and names the target package
 * only once that package has a launcher activity.
 */
public class HistoryTest extends AppTestBase {
    File dir;
    MainActivity activity;
    ListView list;

    @Before
    public void openHistoryWithSavedFiles() throws Exception {
        dir = new File(Environment.getExternalStorageDirectory(), "InstagramDownloader");
        dir.mkdirs();
        // The names are timestamps, so 3000.jpg is the newest and should be row 0.
        for (String name : new String[]{"1000.jpg", "2000.mp4", "3000.jpg"}) {
            new File(dir, name).createNewFile();
        }
        activity = launch(true);
        ((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(1);
        list = (ListView) activity.findViewById(R.id.historyList);
    }

    View row(int position, int id) {
        // Idling the looper lets the list lay out after the last change; getChildAt counts
        // laid-out rows, which here are all three.
        shadowOf(Looper.getMainLooper()).idle();
        return list.getChildAt(position).findViewById(id);
    }

    @Test
    public void listShowsEachSavedFileNewestFirst() {
        String[] names = {"3000.jpg", "2000.mp4", "1000.jpg"};
        // Only the .mp4 row shows the play icon.
        int[] playIcon = {View.GONE, View.VISIBLE, View.GONE};
        assertEquals(3, list.getChildCount());
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], ((TextView) row(i, R.id.videoNAme)).getText().toString());
            assertEquals(playIcon[i], row(i, R.id.play_icon).getVisibility());
        }
    }

    @Test
    public void deleteRemovesTheFileAndItsRowButNothingWhenTheFileIsGone() {
        row(0, R.id.deleteBtn).performClick();
        assertFalse(new File(dir, "3000.jpg").exists());
        assertEquals(2, list.getCount());
        assertEquals("2000.mp4", ((TextView) row(0, R.id.videoNAme)).getText().toString());

        // The file behind the new first row is deleted beforehand, so its delete button must leave
        // the list unchanged.
        new File(dir, "2000.mp4").delete();
        row(0, R.id.deleteBtn).performClick();
        assertEquals(2, list.getCount());
    }

    @Test
    public void repostSendsTheRowsFileToInstagramWhereInstalled() throws Exception {
        row(1, R.id.repostBtn).performClick();
        Intent send = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/*", send.getType());
        assertNull(send.getPackage());
        assertEquals(Uri.fromFile(new File(dir, "2000.mp4")), send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("Instagram Not Installed", ShadowToast.getTextOfLatestToast());

        // Registering a launcher activity for the package makes it count as installed, so the next
        // send must target that package.
        ComponentName instagram = new ComponentName("com.instagram.android", "com.instagram.android.Main");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(instagram);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(instagram, launcher);
        row(0, R.id.repostBtn).performClick();
        send = shadowOf(activity).getNextStartedActivity();
        assertEquals("image/*", send.getType());
        assertEquals("com.instagram.android", send.getPackage());
        assertEquals(Uri.fromFile(new File(dir, "3000.jpg")), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
