/*
 * Builds the list of news feed sections shown in a spinner and reports spinner selection changes
 * to the hosting callback. createItems creates the sections once, adding an entry only for each
 * feed the app settings configure. On every call it sorts them ascending by getIndex. Each entry
 * gets its sort position from getSortOrder, which reads a per-feed integer from the settings.
 * onAttach must run before onSelectionChanged, because that is where the PositionListener is
 * obtained.
 */
package com.bridania.master.social.news;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.bridania.master.AppResources;
import com.bridania.master.settings.AppSettings;
import com.bridania.master.social.base.SocialSpinnerFragment;
import com.bridania.master.social.instagram.InstagramNewsFragment;
import com.bridania.master.social.instagram.InstagramNewsWebFragment;
import com.bridania.master.social.news.facebook.FacebookNewsFragment;
import com.bridania.master.social.news.twitter.TwitterNewsFragment;
import com.bridania.master.util.ClassLoaderUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class NewsFragment extends SocialSpinnerFragment {

    private PositionListener listener;
    private AppSettings settings = AppSettings.getInstance();
    private List<SpinnerItem> sections;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The callback obtained here is the one onSelectionChanged notifies.
        listener = getCallback(PositionListener.class);
    }

    @Override
    public final List<SpinnerItem> createItems() {
        // The list is built only on the first call and later calls reuse the cached entries, so a
        // settings change after that neither adds nor removes a section.
        if (sections == null) {
            sections = new ArrayList<SpinnerItem>();

            if (AppSettings.getInstance().hasOfficialNews()) {
                Bundle args = getArguments();
                Activity activity = getActivity();
                // The official feed's fragment class is loaded by the name held in a string
                // resource, and only this entry receives this fragment's arguments.
                SpinnerItem item = new SimpleSpinnerItem(getString(AppResources.StringRes.news_official_news),
                        ClassLoaderUtils.loadClassByName(activity, activity.getString(AppResources.StringRes.launch_official_news_fragment)),
                        args, getSortOrder(AppSettings.FeedType.OFFICIAL));
                sections.add(item);
            }
            if (!TextUtils.isEmpty(AppSettings.getInstance().getTwitterHandle())) {
                sections.add(new SimpleSpinnerItem(getString(AppResources.StringRes.twitter), TwitterNewsFragment.class, getSortOrder(AppSettings.FeedType.TWITTER)));
            }
            if (!TextUtils.isEmpty(AppSettings.getInstance().getFacebookPageName())) {
                sections.add(new SimpleSpinnerItem(getString(AppResources.StringRes.facebook), FacebookNewsFragment.class, getSortOrder(AppSettings.FeedType.FACEBOOK)));
            }
            // Instagram gets at most one entry: the native feed when an account name is set,
            // otherwise the web feed when only a URL is set.
            if (!TextUtils.isEmpty(AppSettings.getInstance().getString(AppResources.StringRes.SP_INSTAGRAM_NAME))) {
                sections.add(new SimpleSpinnerItem(getString(AppResources.StringRes.instagram), InstagramNewsFragment.class, getSortOrder(AppSettings.FeedType.INSTAGRAM)));
            } else if (!TextUtils.isEmpty(AppSettings.getInstance().getInstagramUrl())) {
                sections.add(new SimpleSpinnerItem(getString(AppResources.StringRes.instagram), InstagramNewsWebFragment.class, getSortOrder(AppSettings.FeedType.INSTAGRAM)));
            }
        }

        if (sections != null) {
            Collections.sort(sections, sortOrderComparator);
        }
        return sections;
    }

    // Sort position of a feed from the app settings; unknown feeds go last
    private int getSortOrder(AppSettings.FeedType feedType) {
        AppSettings settings = this.settings;
        if (feedType == AppSettings.FeedType.INSTAGRAM) {
            return settings.getInt(AppResources.StringIds.AP_NEWS_SORT_INSTAGRAM);
        } else if (feedType == AppSettings.FeedType.FACEBOOK) {
            return settings.getInt(AppResources.StringIds.AP_NEWS_SORT_FACEBOOK);
        } else if (feedType == AppSettings.FeedType.TWITTER) {
            return settings.getInt(AppResources.StringIds.AP_NEWS_SORT_TWITTER);
        } else if (feedType == AppSettings.FeedType.OFFICIAL) {
            return settings.getInt(AppResources.StringIds.AP_NEWS_SORT_NEWS);
        }
        return Integer.MAX_VALUE;
    }

    public final boolean showsTitle() {
        return false;
    }

    @Override
    public final void onSelectionChanged() {
        // Position 0 is reported when no spinner exists.
        listener.onSortChanged(spinner != null ? spinner.getSelectedItemPosition() : 0);
    }

    public interface PositionListener {
        public void onSortChanged(int position);
    }

    /**
     * Orders items ascending by getIndex. compare(a, b) returns a's index minus b's, so indexes 3
     * and 1 give 2 and the second item goes first.
     */
    private static final Comparator<SpinnerItem> sortOrderComparator = new Comparator<SpinnerItem>() {
        @Override
        public final int compare(SpinnerItem two, SpinnerItem one) {
            return two.getIndex() - one.getIndex();
        }
    };
}
