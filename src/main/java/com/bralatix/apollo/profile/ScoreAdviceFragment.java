/*
 * Shows one advice page per ScoreAdviceType in a ViewPager, and each page position is the type's
 * ordinal. A page shows the type's score, its title and the advice for the range its score falls
 * in, read from the score manager when the page is built. The default type can be set before or
 * after the view exists. If the pager already exists it moves at once; otherwise onCreateView
 * applies the stored type. The adapter uses the enum value itself as the page key and keeps a map
 * from key to view.
 */
package com.bralatix.apollo.profile;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bralatix.apollo.R;
import com.bralatix.apollo.mydriveclasses.MyDriveFragment;
import com.bralatix.apollo.views.ScoreRangeTextView;
import com.bralatix.sdk.ScoreManager;

import java.util.HashMap;
import java.util.Map;

public class ScoreAdviceFragment extends MyDriveFragment {
    public static final String FRAGMENT_TAG = ScoreAdviceFragment.class.getName();

    private ScoreManager scoreManager;
    private ViewPager viewPager;
    private ScoreAdvicePageAdapter pageAdapter;
    private ScoreAdviceType defaultScoreAdviceType;

    public ScoreAdviceType getDefaultScoreAdviceType() {
        return defaultScoreAdviceType;
    }

    /**
     * The type is stored either way, so onCreateView can select it if the pager is not built yet.
     */
    public void setDefaultScoreAdviceType(ScoreAdviceType defaultScoreAdviceType) {
        this.defaultScoreAdviceType = defaultScoreAdviceType;
        if (viewPager != null) {
            viewPager.setCurrentItem(defaultScoreAdviceType.ordinal());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        viewPager = (ViewPager) view.findViewById(R.id.viewPager);
        // Inflation happens in the activity's context.
        pageAdapter = new ScoreAdvicePageAdapter(getActivity());
        viewPager.setAdapter(pageAdapter);

        if (defaultScoreAdviceType != null) {
            viewPager.setCurrentItem(defaultScoreAdviceType.ordinal());
        }

        return view;
    }

    @Override
    protected int getViewResource() {
        return R.layout.fragment_score_advice;
    }

    @Override
    protected String getFragmentTag() {
        return FRAGMENT_TAG;
    }

    @Override
    public String getTitle() {
        return getString(R.string.score_advice_title);
    }

    private ScoreManager getScoreManager() {
        if (scoreManager == null) {
            scoreManager = getApp().getTelematicsCore().getScoreManager();
        }
        return scoreManager;
    }

    @Override
    protected boolean shouldRefreshOnTimer() {
        return false;
    }

    /**
     * Page Adapter for the score advice
     */
    class ScoreAdvicePageAdapter extends PagerAdapter {
        /**
         * Maps a page key to its view. Entries are added in instantiateItem and removed in
         * destroyItem, and isViewFromObject uses the map to match a view to its key.
         */
        private Map<ScoreAdviceType, View> views = new HashMap<>();
        private Context context;

        public ScoreAdvicePageAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return ScoreAdviceType.values().length;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The position is mapped to its enum value by ordinal, which is the same index that
            // setCurrentItem(ordinal()) selects.
            ScoreAdviceType page = ScoreAdviceType.values()[position];

            // The view is inflated without attaching it, then added to the container by hand
            // below.
            View view = LayoutInflater.from(context).inflate(R.layout.single_score_advice, container, false);

            ScoreRangeTextView score = (ScoreRangeTextView) view.findViewById(R.id.score);
            TextView scoreTitle = (TextView) view.findViewById(R.id.score_title);
            TextView advice = (TextView) view.findViewById(R.id.advice);

            score.setScore(page, getScoreManager());
            scoreTitle.setText(page.getTitleResId());
            // The score and advice are read once, when the page is built. A page that already
            // exists is not updated here.
            advice.setText(page.getRangeDescriptionResId(getScoreManager()));

            views.put(page, view);
            container.addView(view);

            // The enum value is returned as the page key instead of the view.
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ScoreAdviceType page = (ScoreAdviceType) object;
            // The view is looked up by its key and removed from both the container and the map.
            container.removeView(views.get(page));
            views.remove(page);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            ScoreAdviceType page = (ScoreAdviceType) object;
            return view == views.get(page);
        }
    }


}
