/*
 * Data for the wallpapers card: the list of Wallpaper models, stored by reference as given.
 */
package com.dramerio.quizoptions.fragments.general.viewItems;

import java.util.List;

import quiz.dramerio.com.quizoptionssdk.model.Wallpaper;

public class WallpapersItem {

    private List<Wallpaper> wallpaperList;

    public List<Wallpaper> getWallpaperList() {
        return wallpaperList;
    }

    public void setWallpaperList(List<Wallpaper> wallpaperList) {
        this.wallpaperList = wallpaperList;
    }
}
