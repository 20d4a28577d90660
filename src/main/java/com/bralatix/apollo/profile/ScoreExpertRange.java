package com.bralatix.apollo.profile;

import com.bralatix.apollo.R;

/**
 *
 * Score ranges with their title and advice resources for the expert screen.
 *
 */
public enum ScoreExpertRange {

  /**
   * Limits are inclusive and must ascend, because forScore tests them in this order. LOWEST covers
   * 33 and below, including negatives, LOW covers 34 to 40 and AVERAGE covers 41 to 69.
   */
  LOWEST(33, R.string.expert_score_range_lowest, R.string.expert_score_advice_lowest),
  LOW(40, R.string.expert_score_range_low, R.string.expert_score_advice_low),
  AVERAGE(69, R.string.expert_score_range_average, R.string.expert_score_advice_average),
  HIGH(9999, R.string.expert_score_range_high, R.string.expert_score_advice_high);

  private int topLimit;
  private int rangeTitleStringId;
  private int rangeAdviceStringId;

  ScoreExpertRange(int topValue, int rangeTitleStringId, int rangeAdviceStringId ) {
    this.topLimit = topValue;
    this.rangeTitleStringId = rangeTitleStringId;
    this.rangeAdviceStringId = rangeAdviceStringId;
  }

  /**
   * HIGH's 9999 limit is never compared, so every score above 69 is HIGH. For example, 40 gives
   * LOW and 41 gives AVERAGE.
   */
  public static ScoreExpertRange forScore(int score) {
    return score <= LOWEST.topLimit ? LOWEST : score <= LOW.topLimit ? LOW :
        score<=AVERAGE.topLimit? AVERAGE: HIGH;
  }

  /**
   * Returns upper limit value for particular range.
   */
  public int getTopLimit() { return topLimit; }

  /**
   * Returns appropriate resource Id for the range selected
   */
  public int getRangeTitleStringId() { return rangeTitleStringId; }

  /**
   * Returns appropriate advice resource Id for the range selected.
   */
  public int getRangeAdviceStringId() { return rangeAdviceStringId; }
}
