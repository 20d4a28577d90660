/*
 * Maps an integer overall score to a red, amber or green band by checking each inclusive upper
 * threshold in turn.
 */
package com.bralatix.apollo.profile;

public enum ScoreOverallColorRange {
  SCORE_OVERALL_COLOR_RANGE_RED(33),
  SCORE_OVERALL_COLOR_RANGE_AMBER(69),
  SCORE_OVERALL_COLOR_RANGE_GREEN(999);

  private int upperThreshold;

  ScoreOverallColorRange(int threshold) {
    upperThreshold = threshold;
  }

  /**
   * For example, 33 gives RED, 34 gives AMBER and 70 gives GREEN, and any score above 999 also
   * falls into GREEN.
   */
  public static ScoreOverallColorRange getForScore(int score) {
    return score <= SCORE_OVERALL_COLOR_RANGE_RED.upperThreshold ? SCORE_OVERALL_COLOR_RANGE_RED :
        (score <= SCORE_OVERALL_COLOR_RANGE_AMBER.upperThreshold ? SCORE_OVERALL_COLOR_RANGE_AMBER :
            SCORE_OVERALL_COLOR_RANGE_GREEN);
  }

}
