/*
 * Runs a paged onboarding flow whose pages a subclass supplies through createFragments. Each step
 * callback implemented here calls nextPage. Like the back key, nextPage moves the ViewPager one
 * page and restyles the header circles, but on the last page it instead marks onboarding complete
 * and opens the splash activity. The page index survives recreation through saved state, and
 * headless Facebook and Twitter fragments are attached, with activity results forwarded to the
 * Twitter one.
 */
package com.bridania.master.onboarding;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridania.master.AppResources;
import com.bridania.master.SplashAppActivity;
import com.bridania.master.analytics.Analytics;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.contest.ContestRootFragment;
import com.bridania.master.facebook.FacebookFragment;
import com.bridania.master.push.PushTagSelectionFragment;
import com.bridania.master.settings.AppSettings;
import com.bridania.master.social.news.twitter.TwitterFragment;
import com.bridania.master.util.AppUtils;

import java.util.List;

public abstract class BaseOnboardingActivity extends BaseActivity implements
        ContestRootFragment.RootCallback,
        BluetoothSetupFragment.Listener,
        LisnrSetupFragment.Listener,
        LocationSetupFragment.Listener,
        OnsiteNotificationSetupFragment.Listener,
        SocialSetupFragment.Listener,
        PushTagSelectionFragment.Listener {

    public ViewPager viewPager;
    public FragmentListPagerAdapter pagerAdapter;
    public List<Fragment> fragments;
    protected LinearLayout positionHeader;
    /**
     * Page index before the latest move, passed to updateHeaderCircles as the circle to reset;
     * after recreation it holds the restored index.
     */
    public int currentPosition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        setContentView(AppResources.LayoutIds.base_onboarding_activity);
        setDrawersLocked(false);

        positionHeader = (LinearLayout) findViewById(AppResources.IdRes.onboarding_position_header);

        viewPager = (ViewPager) findViewById(AppResources.IdRes.onboarding_view_pager);
        // Keeps up to four pages on each side alive, so step fragments are not torn down and
        // rebuilt while paging.
        viewPager.setOffscreenPageLimit(4);

        fragments = createFragments();
        pagerAdapter = new FragmentListPagerAdapter(fragments, getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FacebookFragment facebookFragment = (FacebookFragment) fragmentManager.findFragmentByTag(FacebookFragment.TAG);

        if(facebookFragment == null) {
            facebookFragment = new FacebookFragment();
            // executePendingTransactions attaches it before the intent handling below runs; the
            // tag lookup avoids adding a second copy when the activity is recreated.
            fragmentManager.beginTransaction().add(facebookFragment, FacebookFragment.TAG).commit();
            fragmentManager.executePendingTransactions();
        }

        AppUtils.handleIntent(getIntent(), this);
        AppUtils.handleIntentExtras(getIntent(), this);

        if (savedInstanceState != null) {
            currentPosition = savedInstanceState.getInt("current_position");
        }

        // Fills the restored position's circle and resets the pager's current item; when both are
        // 0, as on a fresh start, one circle is reset then filled, so it stays filled.
        updateHeaderCircles(currentPosition, viewPager.getCurrentItem());

        // Uses the same tag that onActivityResult looks up; unlike the Facebook fragment, this
        // commit attaches asynchronously.
        TwitterFragment twitterFragment = (TwitterFragment) fragmentManager.findFragmentByTag("twitter_fragment");

        if (twitterFragment == null) {
            twitterFragment = new TwitterFragment();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(twitterFragment, "twitter_fragment");
            transaction.commit();
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt("current_position", viewPager.getCurrentItem());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        AppUtils.handleIntent(intent, this);
        AppUtils.handleIntentExtras(intent, this);
    }

    @Override
    public void onBackPressed(){
        // Page 0 leaves the activity as usual; later pages step back one, e.g. from page 2
        // currentPosition becomes 2, the pager moves to 1, and circle 1 fills while circle 2
        // resets.
        if(viewPager.getCurrentItem() == 0) {
            super.onBackPressed();
        }
        else{
            currentPosition = viewPager.getCurrentItem();
            viewPager.setCurrentItem(viewPager.getCurrentItem()-1);
            updateHeaderCircles(viewPager.getCurrentItem(), currentPosition);
        }
    }

    public abstract List<Fragment> createFragments();

    public final void nextPage() {
        // On index getCount() - 1 (3 with four pages) the flow completes instead of paging;
        // otherwise the old index is kept for the header.
        if(viewPager.getCurrentItem() == pagerAdapter.getCount() - 1) {
            completeOnboarding();
        }
        else {
            currentPosition = viewPager.getCurrentItem();
            viewPager.setCurrentItem(viewPager.getCurrentItem()+1);
            updateHeaderCircles(viewPager.getCurrentItem(), currentPosition);
        }
    }

    public void completeOnboarding(){
        AppSettings.getInstance().setOnboardingComplete(true);

        Analytics.trackEventWithLabel(this,
                getString(AppResources.StringRes.analytics_category_onboarding),
                getString(AppResources.StringRes.analytics_action_complete),
                getString(AppResources.StringRes.analytics_label_onboarding_completed));

        startActivity(SplashAppActivity.createIntent(this, new Intent()));
        // finish drops onboarding from the back stack, so back cannot return here.
        finish();
    }

    /**
     * The old circle is styled before the current one, so equal indices end filled. Any exception,
     * such as when getChildAt returns null because the header has fewer circles than pages, is
     * printed and swallowed, and screen tracking is then skipped.
     */
    public void updateHeaderCircles(int currentCircle, int oldCircle){

        try {
            TextView oldCircleTextView = (TextView)positionHeader.getChildAt(oldCircle);
            TextView currentCircleTextView = (TextView)positionHeader.getChildAt(currentCircle);

            oldCircleTextView.setTextColor(getResources().getColor(AppResources.ColorRes.onboarding_circle_text_u));
            oldCircleTextView.setBackgroundDrawable(getResources().getDrawable(AppResources.AppDrawables.onboarding_header_circle_outline));
            currentCircleTextView.setTextColor(getResources().getColor(AppResources.ColorRes.onboarding_circle_text_s));
            currentCircleTextView.setBackgroundDrawable(getResources().getDrawable(AppResources.AppDrawables.onboarding_header_circle_filled));

            Fragment fragment = pagerAdapter.getItem(currentCircle);

            if (fragment instanceof BaseFragment && ((BaseFragment) fragment).shouldTrackScreen()) {
                Analytics.trackScreenForClass(getApplicationContext(), fragment.getClass());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Each step callback is final and advances through nextPage, so these steps share one paging
     * path.
     */
    @Override
    public final void onLocationSetupDone() {
        nextPage();
    }

    @Override
    public final void onLisnrNext() {
        nextPage();
    }

    @Override
    public final void onSave() {
        nextPage();
    }

    @Override
    public final void onSetupComplete() {
        nextPage();
    }

    @Override
    public final void onLisnrSetupComplete() {
        nextPage();
    }

    @Override
    public final void onSkipped() {
        nextPage();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Results go only to the Twitter fragment, found by the tag from onCreate; nothing is
        // forwarded if it is not attached.
        final Fragment twitterFragment = getSupportFragmentManager().findFragmentByTag("twitter_fragment");

        if (twitterFragment != null) {
            twitterFragment.onActivityResult(requestCode, resultCode, intent);
        }
    }

}
