/*
 * Builds preconfigured view animations (slides, fades and vertical scaling) for callers to apply
 * to views. Every builder takes its duration from getViewFlipSpeed. All but the fades also take
 * their easing from getInterpolator, and both of those are keyed by Constants.interpolatorType.
 * getAnimationPair and getReverseAnimationPair combine the slide builders into AnimationPair
 * objects, with the reverse variant swapping directions. Each call creates new Animation and
 * Interpolator objects.
 */
package com.bralatix.apollo.utils;

import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.BounceInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

public class AnimationUtils {

    /*
     * The animation types defined
     */
    public enum animationType {
        /**
         * noAnimation produces a pair whose in and out animations are both null, so code that
         * consumes a pair must handle null animations.
         */
        slideLeft, slideRight, noAnimation
    }

    /**
     * For slideLeft the new view enters from the right edge while the old one leaves to the left;
     * slideRight mirrors this. A null argument throws NullPointerException from the enum switch,
     * and the default branch returns null only for a constant that has no case.
     */
    public static AnimationPair getAnimationPair(animationType animationType) {
        switch (animationType) {
            case slideLeft:
                return new AnimationPair(animationType, inFromRightAnimation(), outToLeftAnimation());
            case slideRight:
                return new AnimationPair(animationType, inFromLeftAnimation(), outToRightAnimation());
            case noAnimation:
                return new AnimationPair(animationType, null, null);
            default:
                return null;
        }
    }

    /**
     * Swaps the directions used by getAnimationPair, so slideLeft here brings the new view in from
     * the left and sends the old one out to the right, and the pair is marked reversed.
     * noAnimation uses the three-argument constructor, so its flag stays false.
     */
    public static AnimationPair getReverseAnimationPair(animationType animationType) {
        switch (animationType) {
            case slideLeft:
                return new AnimationPair(animationType, inFromLeftAnimation(), outToRightAnimation(), true);
            case slideRight:
                return new AnimationPair(animationType, inFromRightAnimation(), outToLeftAnimation(), true);
            case noAnimation:
                return new AnimationPair(animationType, null, null);
            default:
                return null;
        }
    }

    /**
     * The four floats are absolute pixel offsets. With fillAfter set to true, the view keeps its
     * end position after the animation finishes.
     */
    public static Animation translateAnimation(float fromX, float toX, float fromY, float toY, boolean fillAfter) {
        Animation translateAnimation = new TranslateAnimation(fromX, toX, fromY, toY);
        translateAnimation.setDuration(getViewFlipSpeed());
        translateAnimation.setInterpolator(getInterpolator());
        translateAnimation.setFillAfter(fillAfter);
        return translateAnimation;
    }

    /**
     * Each type argument is Animation.ABSOLUTE, RELATIVE_TO_SELF or RELATIVE_TO_PARENT. Unlike the
     * other overload this one never sets fill-after, so the end transformation is not kept once
     * the animation ends.
     */
    public static Animation translateAnimation(int fromXType, float fromXValue, int toXType, float toXValue, int fromYType,
            float fromYValue, int toYType, float toYValue) {
        Animation translateAnimation = new TranslateAnimation(fromXType, fromXValue, toXType, toXValue, fromYType, fromYValue, toYType,
                toYValue);
        translateAnimation.setDuration(getViewFlipSpeed());
        translateAnimation.setInterpolator(getInterpolator());
        return translateAnimation;
    }

    /**
     * A LinearInterpolator is used instead of getInterpolator, so opacity changes at a constant
     * rate whatever interpolatorType is, while the duration still comes from the shared speed.
     */
    public static Animation alphaAnimation(float fromAlpha, float toAlpha, boolean fillAfter) {

        Animation alphaAnimation = new AlphaAnimation(fromAlpha, toAlpha);
        alphaAnimation.setFillAfter(fillAfter);
        alphaAnimation.setDuration(AnimationUtils.getViewFlipSpeed());
        alphaAnimation.setInterpolator(new LinearInterpolator());

        return alphaAnimation;
    }

    public static Animation fadeInAnimation(boolean fillAfter) {
        return alphaAnimation(0.0f, 1.0f, fillAfter);
    }

    public static Animation fadeOutAnimation(boolean fillAfter) {
        return alphaAnimation(1.0f, 0.0f, fillAfter);
    }

    /**
     * Scales Y from 0 to full height and leaves X unchanged. The pivot is 0.0 relative to the view
     * itself, its top-left corner, so the view unrolls downward from its top edge.
     */
    public static Animation expandVerticalAnimation() {
        Animation verticalExpand = new ScaleAnimation(1.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        verticalExpand.setDuration(AnimationUtils.getViewFlipSpeed());
        verticalExpand.setInterpolator(AnimationUtils.getInterpolator());
        return verticalExpand;
    }

    /**
     * Uses the same top-left pivot as expandVerticalAnimation but scales Y from 1 to 0, so the
     * view rolls up toward its top edge.
     */
    public static Animation contractVerticalAnimation() {
        Animation verticalContract = new ScaleAnimation(1.0f, 1.0f, 1.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        verticalContract.setDuration(AnimationUtils.getViewFlipSpeed());
        verticalContract.setInterpolator(AnimationUtils.getInterpolator());
        return verticalContract;
    }

    /**
     * RELATIVE_TO_PARENT values are fractions of the parent's size. X runs from +1.0, one full
     * parent width to the right and off-screen, to 0, the laid-out position, while Y stays at 0.
     */
    public static Animation inFromRightAnimation() {
        Animation inFromRight = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, +1.0f, Animation.RELATIVE_TO_PARENT, +0.0f,
                Animation.RELATIVE_TO_PARENT, +0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
        inFromRight.setDuration(AnimationUtils.getViewFlipSpeed());
        inFromRight.setInterpolator(AnimationUtils.getInterpolator());
        return inFromRight;
    }

    /**
     * X runs from 0 to -1.0 parent widths, so the view ends just past the parent's left edge. It
     * pairs with inFromRightAnimation for slideLeft.
     */
    public static Animation outToLeftAnimation() {
        Animation outtoLeft = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, +0.0f, Animation.RELATIVE_TO_PARENT, -1.0f,
                Animation.RELATIVE_TO_PARENT, +0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
        outtoLeft.setDuration(AnimationUtils.getViewFlipSpeed());
        outtoLeft.setInterpolator(AnimationUtils.getInterpolator());
        return outtoLeft;
    }

    /**
     * Mirrors inFromRightAnimation: X starts one parent width to the left at -1.0 and ends at 0.
     */
    public static Animation inFromLeftAnimation() {
        Animation inFromLeft = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT, +0.0f,
                Animation.RELATIVE_TO_PARENT, +0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
        inFromLeft.setDuration(AnimationUtils.getViewFlipSpeed());
        inFromLeft.setInterpolator(AnimationUtils.getInterpolator());
        return inFromLeft;
    }

    /**
     * X runs from 0 to +1.0 parent widths, so the view ends just past the parent's right edge.
     */
    public static Animation outToRightAnimation() {
        Animation outtoRight = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, +0.0f, Animation.RELATIVE_TO_PARENT, +1.0f,
                Animation.RELATIVE_TO_PARENT, +0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
        outtoRight.setDuration(AnimationUtils.getViewFlipSpeed());
        outtoRight.setInterpolator(AnimationUtils.getInterpolator());
        return outtoRight;
    }

    /**
     * Y starts one parent height below, at +1.0, and ends at the laid-out position, with X fixed.
     */
    public static Animation inFromBottomAnimation() {
        Animation inFromBottom = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, +0.0f, Animation.RELATIVE_TO_PARENT, +0.0f,
                Animation.RELATIVE_TO_PARENT, +1.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
        inFromBottom.setDuration(AnimationUtils.getViewFlipSpeed());
        inFromBottom.setInterpolator(AnimationUtils.getInterpolator());
        return inFromBottom;
    }

    /**
     * Y runs from 0 to -1.0 parent heights, so the view ends just above the parent's top edge.
     */
    public static Animation outToTopAnimation() {
        Animation outtoTop = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, +0.0f, Animation.RELATIVE_TO_PARENT, +0.0f,
                Animation.RELATIVE_TO_PARENT, +0.0f, Animation.RELATIVE_TO_PARENT, -1.0f);
        outtoTop.setDuration(AnimationUtils.getViewFlipSpeed());
        outtoTop.setInterpolator(AnimationUtils.getInterpolator());
        return outtoTop;
    }

    /**
     * Indexes viewFlipSpeedMS by interpolatorType. The array has seven entries, one for each type
     * from 0 to 6, and with the current type 2 the duration is 600 ms.
     */
    public static int getViewFlipSpeed() {
        return Constants.viewFlipSpeedMS[Constants.interpolatorType];
    }

    /**
     * Maps types 0 to 6 to the matching Android interpolators, and any other value falls back to
     * AccelerateInterpolator as type 0 does. The current type 2 gives
     * AccelerateDecelerateInterpolator.
     */
    public static Interpolator getInterpolator() {
        Interpolator interpolator;
        switch (Constants.interpolatorType) {
            case 0:
                interpolator = new AccelerateInterpolator();
                break;
            case 1:
                interpolator = new DecelerateInterpolator();
                break;
            case 2:
                interpolator = new AccelerateDecelerateInterpolator();
                break;
            case 3:
                interpolator = new AnticipateInterpolator();
                break;
            case 4:
                interpolator = new OvershootInterpolator();
                break;
            case 5:
                interpolator = new AnticipateOvershootInterpolator();
                break;
            case 6:
                interpolator = new BounceInterpolator();
                break;
            default:
                interpolator = new AccelerateInterpolator();
                break;
        }
        return interpolator;
    }

}
