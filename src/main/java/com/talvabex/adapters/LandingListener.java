/*
 * Lets BannerAdapter and CardAdapter report a chosen landing option to the screen that hosts them.
 */
package com.talvabex.adapters;

/**
 * Told which landing option the user chose: 0 continues into the app, 1 to 3 are the promoted apps.
 */
public interface LandingListener {
    void onLandingOption(int option);
}
