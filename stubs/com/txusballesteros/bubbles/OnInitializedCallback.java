// Part of the small replacement for the bubbles library, which is not served here: called once
// BubblesManager.initialize() has put the trash on the window.
package com.txusballesteros.bubbles;

public interface OnInitializedCallback {
    void onInitialized();
}
