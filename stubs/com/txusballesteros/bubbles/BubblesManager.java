// Small replacement for the bubbles library, which is not served here: bubbles and a trash area
// shown over other apps through WindowManager; a bubble dropped on the trash is removed.
package com.txusballesteros.bubbles;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps added bubbles in a list and puts them and the optional trash view straight onto the window
 * as overlays. Unlike the library, which binds a service in initialize and calls the callback once
 * that service connects, this stub adds the trash and calls the callback synchronously, so bubbles
 * can be added as soon as initialize returns.
 */
public class BubblesManager {
    private final Context context;
    final WindowManager windowManager;
    private final List<BubbleLayout> bubbles = new ArrayList<BubbleLayout>();
    private int trashLayoutId;
    private OnInitializedCallback initializedCallback;
    private View trash;

    private BubblesManager(Context context) {
        this.context = context;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    public void initialize() {
        if (trashLayoutId != 0) {
            trash = LayoutInflater.from(context).inflate(trashLayoutId, null);
            windowManager.addView(trash, overlayParams(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0));
        }
        if (initializedCallback != null) {
            initializedCallback.onInitialized();
        }
    }

    public void addBubble(BubbleLayout bubble, int x, int y) {
        bubble.manager = this;
        bubbles.add(bubble);
        windowManager.addView(bubble, overlayParams(Gravity.TOP | Gravity.LEFT, x, y));
    }

    public void removeBubble(BubbleLayout bubble) {
        if (bubbles.remove(bubble)) {
            windowManager.removeView(bubble);
            bubble.notifyRemoved();
        }
    }

    public void recycle() {
        for (BubbleLayout bubble : bubbles) {
            windowManager.removeView(bubble);
        }
        bubbles.clear();
        if (trash != null) {
            windowManager.removeView(trash);
            trash = null;
        }
    }

    /** Whether the bubble's centre, at its window position, lies on the trash view. */
    boolean isOverTrash(BubbleLayout bubble, WindowManager.LayoutParams params) {
        if (trash == null) {
            return false;
        }
        int[] location = new int[2];
        trash.getLocationOnScreen(location);
        Rect area = new Rect(location[0], location[1],
                location[0] + trash.getWidth(), location[1] + trash.getHeight());
        return area.contains(params.x + bubble.getWidth() / 2, params.y + bubble.getHeight() / 2);
    }

    private static WindowManager.LayoutParams overlayParams(int gravity, int x, int y) {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                        ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = gravity;
        params.x = x;
        params.y = y;
        return params;
    }

    public static class Builder {
        private final BubblesManager manager;

        public Builder(Context context) {
            manager = new BubblesManager(context);
        }

        public Builder setTrashLayout(int layoutId) {
            manager.trashLayoutId = layoutId;
            return this;
        }

        public Builder setInitializationCallback(OnInitializedCallback callback) {
            manager.initializedCallback = callback;
            return this;
        }

        public BubblesManager build() {
            return manager;
        }
    }
}
