/*
 * Callback that SelectLevelFragment hands to its list adapter to report a clicked item's id.
 */
package com.dramerio.quizoptions.fragments.selectLevel;

public interface ISelectLevelFragmentCallback {

    void onItemClicked(Long componentId);
}
