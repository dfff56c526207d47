/*
 * Callback that receives a cross-promo click with its package path, id and list position.
 */
package com.dramerio.quizoptions.fragments.selectTopic;

public interface ISelectTopicFragmentCallback {

    void onCrossPromoClicked(String packagePath, Long crossPromoId, int position);
}
