package com.dramerio.quizoptions.mappers;

public class LevelToDifficultyMapper {
    /**
     * Levels pair up into tiers: 1-2 Amateur up to 9-10 Legendary; anything else, including 0, is
     * Unknown.
     */
    public static String mapLevelToDifficulty(int levelNumber) {
        String difficulty;
        switch (levelNumber) {
            case 1:
            case 2:
                difficulty = "Amateur";
                break;
            case 3:
            case 4:
                difficulty = "Semi-pro";
                break;
            case 5:
            case 6:
                difficulty = "Professional";
                break;
            case 7:
            case 8:
                difficulty = "World Class";
                break;
            case 9:
            case 10:
                difficulty = "Legendary";
                break;
            default:
                difficulty = "Unknown";
                break;
        }

        return difficulty;
    }
}
