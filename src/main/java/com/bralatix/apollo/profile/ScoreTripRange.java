/*
 * Sorts an integer trip score into low, medium or high bands by checking each inclusive upper
 * limit in order.
 */
package com.bralatix.apollo.profile;

public enum ScoreTripRange {
  SCORE_TRIP_RANGE_LOW(2),
  SCORE_TRIP_RANGE_MEDIUM(3),
  SCORE_TRIP_RANGE_HIGH(999);

  private int upperLimit;

  ScoreTripRange(int upperScoreLimit) {
    this.upperLimit = upperScoreLimit;
  }

  /**
   * For example, 2 or less gives LOW, exactly 3 gives MEDIUM, and 4 and above gives HIGH.
   */
  public static ScoreTripRange getForScore(int score) {
    return score <= SCORE_TRIP_RANGE_LOW.getUpperLimit() ? SCORE_TRIP_RANGE_LOW :
        (score <= SCORE_TRIP_RANGE_MEDIUM.getUpperLimit() ? SCORE_TRIP_RANGE_MEDIUM : SCORE_TRIP_RANGE_HIGH);
  }

  public int getUpperLimit() { return upperLimit; }
}
