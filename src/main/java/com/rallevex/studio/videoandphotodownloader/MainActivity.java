/*
 * Sets up a two-page tab pager, then starts the clipboard service. On API 23 and later it also
 * opens the system screen for drawing over other apps when that permission is missing.
 */
package com.rallevex.studio.videoandphotodownloader;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.rallevex.studio.videoandphotodownloader.services.ClipBoardService;

/**
 * Two tabs, the download screen and History. Starts ClipBoardService and asks for the overlay
 * permission its bubble needs.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Page 0 is the download screen from MainFragment_1.newInstance(1) and every other
                // position is History. FragmentPagerAdapter calls getItem only when it has no
                // fragment for that position yet.
                return position == 0 ? MainFragment_1.newInstance(1) : new HistoryFragment();
            }

            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // Titles follow the same position rule as getItem, so tab 0 and page 0 always
                // match.
                return getString(position == 0 ? R.string.tab_download : R.string.tab_history);
            }
        });
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(viewPager);

        // The service is started before the permission check and whatever its outcome.
        startService(new Intent(this, ClipBoardService.class));
        // Settings.canDrawOverlays exists only from API 23 (M), so the version check must come
        // first to avoid calling it on older systems.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
            // The package: data URI opens the settings page for this app alone; the answer comes
            // back under ClipBoardService.REQUEST_CODE.
            startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + getPackageName())), ClipBoardService.REQUEST_CODE);
        }
    }
}
