/*
 * Robolectric test that starts the app the way the home screen would and checks the two tabs, the
 * key views of both pages, the service start and the overlay-permission request.
 */
package com.rallevex.studio.videoandphotodownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.support.design.widget.TabLayout;

import com.rallevex.studio.videoandphotodownloader.services.ClipBoardService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** The README's start command: launches the manifest's launcher activity. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherOpensBothTabsAndStartsTheClipboardWatcher() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Taking the launcher intent from the package manager, instead of naming MainActivity,
        // ties the test to the manifest's launcher entry.
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // setup() drives the activity through create, start, resume and visible, so the service
        // start and the activity-for-result made in onCreate are recorded by then.
        Activity activity = Robolectric.buildActivity(
                Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher)
                .setup().get();

        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tabs);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Download", tabs.getTabAt(0).getText());
        assertEquals("History", tabs.getTabAt(1).getText());
        // The ids come from both pages, so every lookup succeeds only if the pager has inflated
        // the History page alongside the download page.
        for (int id : new int[]{R.id.pasteBtn, R.id.checkBtn, R.id.shareBtn, R.id.url, R.id.imageLay,
                R.id.rePost, R.id.magicProgressBarE1, R.id.ram_booster, R.id.historyList}) {
            assertNotNull(activity.findViewById(id));
        }
        // Robolectric records started services instead of running them, so the intent's component
        // is checked.
        assertEquals(ClipBoardService.class.getName(),
                shadowOf(activity).getNextStartedService().getComponent().getClassName());

        // Without the overlay permission, the bubble's permission is asked for.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // The request must carry the manage-overlay action, this app's package: URI and the
        // service's request code.
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, request.intent.getAction());
        assertEquals("package:" + context.getPackageName(), request.intent.getDataString());
        assertEquals(ClipBoardService.REQUEST_CODE, request.requestCode);
    }
}
