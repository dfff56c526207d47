/*
 * Actions that the main screen's cards report to their host activity.
 */
package com.dramerio.quizoptions.fragments.general;

public interface IGeneralFragmentCallback {
    void onPromoAdClicked(Long promoId, int action);
    void onPlayCardClicked();
    void onWallpapersCardClicked();
}
