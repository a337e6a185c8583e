/*
 * Watches the system clipboard while the service runs. When copied text matches the app's URL
 * pattern, it stores that text in a static field and shows a floating bubble over other apps for a
 * few seconds. The listener registered in onCreate calls initializeBubblesManager, and that
 * method's initialization callback adds the bubble. A countdown timer then removes the bubble and
 * recycles the manager, and tapping the bubble opens MainActivity. A separate static click counter
 * decides when isShowAd returns true.
 */
package com.rallevex.studio.videoandphotodownloader.services;

import android.annotation.TargetApi;
import android.app.Service;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.provider.Settings;
import android.view.LayoutInflater;

import com.rallevex.studio.videoandphotodownloader.MainActivity;
import com.rallevex.studio.videoandphotodownloader.R;
import com.txusballesteros.bubbles.BubbleLayout;
import com.txusballesteros.bubbles.BubblesManager;
import com.txusballesteros.bubbles.OnInitializedCallback;

public class ClipBoardService extends Service {
    /**
     * Holds the last matching clipboard text, untrimmed; it is static so other classes can read it
     * without binding to the service.
     */
    public static String currentURL = "";
    private BubblesManager bubblesManager;
    private CountDownTimer bubbleTimer;
    /**
     * One instance is kept so that onDestroy unregisters the same listener that onCreate
     * registered.
     */
    private final ClipboardListener clipboardListener = new ClipboardListener();
    public Context context = this;
    public static final int REQUEST_CODE = 200;
    public static int noOfClick = 0;
    public ClipBoardService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }

    @Override
    public void onCreate() {
        ClipboardManager clipBoard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);

        clipBoard.addPrimaryClipChangedListener(clipboardListener);
    }

    @Override
    public void onDestroy() {
        ((ClipboardManager) getSystemService(CLIPBOARD_SERVICE))
                .removePrimaryClipChangedListener(clipboardListener);
    }
    private void initializeBubblesManager() {
        // A bubble still shown from an earlier clip is taken down, and its timer stopped, first.
        if (bubblesManager != null) {
            // Cancelling stops the earlier timer's onFinish from later removing a bubble from, and
            // nulling, the newly built manager.
            if (bubbleTimer != null) bubbleTimer.cancel();
            bubblesManager.recycle();
        }
        // A new manager is built for every matching clip; addNewBubble runs only once initialize
        // has finished and fired the callback.
        bubblesManager = new BubblesManager.Builder(context)
                .setTrashLayout(R.layout.bubble_trash_layout)
                .setInitializationCallback(new OnInitializedCallback() {
                    @Override public void onInitialized() {
                        addNewBubble();
                    }
                })
                .build();
        bubblesManager.initialize();
    }
    private void addNewBubble() {
        final BubbleLayout bubbleView = (BubbleLayout) LayoutInflater.from(context)
                .inflate(R.layout.bubble_layout, null);

        bubbleView.setOnBubbleRemoveListener(new BubbleLayout.OnBubbleRemoveListener() {
            @Override public void onBubbleRemoved(BubbleLayout bubble) {
            }
        });

        bubbleView.setOnBubbleClickListener(new BubbleLayout.OnBubbleClickListener() {
            @Override public void onBubbleClick(BubbleLayout bubble) {
                Intent i = new Intent();
                i.setClass(context,MainActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a service context;
                // CLEAR_TOP reuses an existing MainActivity and drops the activities above it.
                startActivity(i);


            }
        });

        bubbleView.setShouldStickToWall(true);
        // The bubble's initial position is x 800, y 1000.
        bubblesManager.addBubble(bubbleView, 800, 1000);
        // the bubble is removed again after eight seconds
        bubbleTimer = new CountDownTimer(8000, 1000) {

            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                bubblesManager.removeBubble(bubbleView);
                bubblesManager.recycle();
                // Nulling the field makes the next initializeBubblesManager skip the
                // cancel-and-recycle step.
                bubblesManager = null;
            }
        }.start();

    }
    @TargetApi(Build.VERSION_CODES.M)
    public boolean checkDrawOverlayPermission(Context context) {
        /** check if we already  have permission to draw over other apps */
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        else if (!Settings.canDrawOverlays(context)) {
            return false;
        }
        else {
            /** permission already granted, run as usual */
            return true;

        }
    }
    public static void IncrementClick()
    {
        // The counter is static and shared by every caller; it is reset only inside isShowAd.
        ClipBoardService.noOfClick = ClipBoardService.noOfClick + 1;

    }
    public static int getNoOfClick()
    {
        return ClipBoardService.noOfClick;

    }
    public static boolean isShowAd()
    {
        // Example: after two IncrementClick calls the count is 2, so this returns true and resets
        // it to 0; at 0 or 1 it returns false and leaves the count unchanged.
        if(getNoOfClick() >1) {
            noOfClick =0;
            return true;
        }
        else
        {
            return false;
        }

    }


    class ClipboardListener implements
            ClipboardManager.OnPrimaryClipChangedListener {
        @Override
        public void onPrimaryClipChanged() {
            ClipboardManager clipBoard = (ClipboardManager)
                    getSystemService(CLIPBOARD_SERVICE);
            try {
                // A null clip or non-text item throws a NullPointerException, which is caught
                // below, so such changes are ignored.
                ClipData.Item item = clipBoard.getPrimaryClip().getItemAt(0);
                CharSequence pasteData = item.getText();
                // validating url
                if(pasteData.toString().trim().matches(getResources().getString(R.string.url_regex))) {
                    currentURL=pasteData.toString();
                    // Without overlay permission the URL is still saved, but no bubble is shown.
                    if(checkDrawOverlayPermission(context))
                    {
                         initializeBubblesManager();
                    }

                }
            }
            catch(NullPointerException ex) { }
        }
    }
}
