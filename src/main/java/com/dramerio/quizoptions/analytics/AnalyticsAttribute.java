/*
 * Groups the string constants that analytics events carry as attributes: Key holds attribute names
 * and Value holds fixed attribute values, and each constant's text is identical to its field name.
 */
package com.dramerio.quizoptions.analytics;

public class AnalyticsAttribute {

    public static class Value {
        public static final String postCompletedLevel = "postCompletedLevel";
        public static final String postApplyWallpaper = "postApplyWallpaper";
        public static final String mainMenuScreen = "mainMenuScreen";
        public static final String crossPromoScreen = "crossPromoScreen";
    }

    public static class Key {

        public static final String questionId = "questionId";
        public static final String levelNumber = "levelNumber";
        public static final String currentQuestionNumber = "currentQuestionNumber";
        public static final String pos = "pos";
        public static final String location = "location";
        public static final String previewUrl = "previewUrl";
        public static final String themeId = "themeId";
        /**
         * Unlike the other keys this one starts with a capital letter, so the attribute name sent
         * is exactly "Source".
         */
        public static final String Source = "Source";
        public static final String starCount = "starCount";

    }

}
