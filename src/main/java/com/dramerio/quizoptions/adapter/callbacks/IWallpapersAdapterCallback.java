/*
 * Declares one no-argument callback used to signal a cross-promo click.
 */
package com.dramerio.quizoptions.adapter.callbacks;

public interface IWallpapersAdapterCallback {
    void onCrossPromoClicked();
}
