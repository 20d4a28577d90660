package com.bralatix.apollo.profile;

/**
 * The range that your score falls within to help determine which advice to give you
 */
public enum ScoreAdviceRange {
    /**
     * ProfileFragment draws HIGH green and MEDIUM yellow. Everything else is drawn red.
     */
    HIGH,
    MEDIUM,
    LOW
}
