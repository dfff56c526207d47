/*
 * Data for the play card: the player's last unlocked level and the drawable resource ID chosen as
 * its background for that level.
 */
package com.dramerio.quizoptions.fragments.general.viewItems;

public class PlayItem {

    private int lastUnlockedLevel;
    private int backgroundImageID;

    public int getLastUnlockedLevel() {
        return lastUnlockedLevel;
    }

    public void setLastUnlockedLevel(int lastUnlockedLevel) {
        this.lastUnlockedLevel = lastUnlockedLevel;
    }

    public int getBackgroundImageID() {
        return backgroundImageID;
    }

    public void setBackgroundImageID(int backgroundImageID) {
        this.backgroundImageID = backgroundImageID;
    }
}
