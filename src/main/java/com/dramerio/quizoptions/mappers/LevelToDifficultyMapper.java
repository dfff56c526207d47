/*
 * Maps a level number to a difficulty label constant. Each label covers two consecutive levels
 * from 1 to 10.
 */
package com.dramerio.quizoptions.mappers;

import com.dramerio.quizoptions.utils.AppConstants;

public class LevelToDifficultyMapper {
    public static String mapLevelToDifficulty(int levelNumber) {
        String difficulty;
        // Case labels fall through in pairs, so level 7 and level 8 both give LEVEL_WORLD_CLASS;
        // zero, negatives and anything above 10 (for example 11) give LEVEL_UNKNOWN.
        switch (levelNumber) {
            case 1:
            case 2:
                difficulty = AppConstants.LEVEL_AMATEUR;
                break;
            case 3:
            case 4:
                difficulty = AppConstants.LEVEL_SEMI_PRO;
                break;
            case 5:
            case 6:
                difficulty = AppConstants.LEVEL_PROFESSIONAL;
                break;
            case 7:
            case 8:
                difficulty = AppConstants.LEVEL_WORLD_CLASS;
                break;
            case 9:
            case 10:
                difficulty = AppConstants.LEVEL_LEGENDARY;
                break;
            default:
                difficulty = AppConstants.LEVEL_UNKNOWN;
                break;
        }

        return difficulty;
    }
}
