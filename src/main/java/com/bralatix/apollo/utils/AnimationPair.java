/*
 * Holds the incoming and outgoing Animation for a view change, the animationType that produced
 * them and a reversed flag. AnimationUtils builds the instances, and callers read them back
 * through plain getters and setters.
 */
package com.bralatix.apollo.utils;

import android.view.animation.Animation;

public class AnimationPair {

  private AnimationUtils.animationType animationType;
  private Animation inAnimation;
  private Animation outAnimation;
  /**
   * Stays false unless the four-argument constructor or setReversed sets it; AnimationUtils passes
   * true only from getReverseAnimationPair for the slide types.
   */
  private boolean isReversed;

  /**
   * Leaves isReversed at its default of false, which is the case for every pair from
   * getAnimationPair and for noAnimation.
   */
  public AnimationPair(AnimationUtils.animationType animationType, Animation inAnimation, Animation outAnimation) {
    this.animationType = animationType;
    this.inAnimation = inAnimation;
    this.outAnimation = outAnimation;
  }

  public AnimationPair(AnimationUtils.animationType animationType, Animation inAnimation, Animation outAnimation, boolean reversed) {
    this.animationType = animationType;
    this.inAnimation = inAnimation;
    this.outAnimation = outAnimation;
    this.isReversed = reversed;
  }

  public AnimationUtils.animationType getAnimationType() {
    return animationType;
  }

  public void setAnimationType(AnimationUtils.animationType animationType) {
    this.animationType = animationType;
  }

  public Animation getInAnimation() {
    return inAnimation;
  }

  public void setInAnimation(Animation inAnimation) {
    this.inAnimation = inAnimation;
  }

  public Animation getOutAnimation() {
    return outAnimation;
  }

  public void setOutAnimation(Animation outAnimation) {
    this.outAnimation = outAnimation;
  }

  public boolean isReversed() {
    return this.isReversed;
  }

  public void setReversed(boolean isReversed) {
    this.isReversed = isReversed;
  }

}
