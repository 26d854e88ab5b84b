/*
 * Supplies the social tab's list of feeds: Twitter, Instagram and a photo page, each included only
 * when its setting is present. The list is built on the first createItems call and cached, and
 * each item's position comes from a per-feed sort setting. The fragment also adds a post action to
 * the options menu, which opens a PostDialogFragment.
 */
package com.bridania.master.social;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.bridania.master.AppResources;
import com.bridania.master.settings.AppSettings;
import com.bridania.master.social.base.SocialSpinnerFragment;
import com.bridania.master.social.instagram.InstagramSocialFragment;
import com.bridania.master.social.instagram.InstagramSocialWebFragment;
import com.bridania.master.social.news.twitter.TwitterSocialFragment;
import com.bridania.master.web.WebFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

@SuppressWarnings("deprecation")
public class SocialFragment extends SocialSpinnerFragment {

	private static final AppSettings settings = AppSettings.getInstance();
	/**
	 * Orders items by ascending index. For example, indexes 2 and 5 give -3, so the item with
	 * index 2 comes first.
	 */
	private static final Comparator<SpinnerItem> indexComparator = new Comparator<SocialSpinnerFragment.SpinnerItem>() {
		@Override
		public int compare(SpinnerItem item1, SpinnerItem item2) {
			return item1.getIndex() - item2.getIndex();
		}
	};
	/**
	 * Null until the first createItems call. After that the same list is returned and sorted again
	 * on each call.
	 */
	private List<SpinnerItem> socialItems;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(AppResources.MenuIds.social_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        // Only the post item is handled here. Other items go to the superclass.
        if (item.getItemId() == AppResources.IdRes.menu_post) {
            PostDialogFragment.newInstance().show(getFragmentManager(), TAG);
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }
    
    public final boolean isSpinnerEnabled() {
	   return false;
    }

	@Override
	public final List<SpinnerItem> createItems() {
		// The feed settings are read only on the first call. Later changes to them do not affect
		// the cached list.
		if (socialItems == null) {
			socialItems = new ArrayList<SpinnerItem>();

			// Twitter is included when a Twitter handle is set.
			if (!TextUtils.isEmpty(AppSettings.getInstance().getTwitterHandle())) {
				socialItems.add(new SimpleSpinnerItem(
						getString(AppResources.StringRes.social_twitter),
						TwitterSocialFragment.class,
						getSortOrder(AppSettings.SocialFeedType.TWITTER)));
			}

			// At most one Instagram item is added. A configured Instagram name selects the native
			// fragment, and a URL is used only when no name is set.
			if (!TextUtils.isEmpty(AppSettings.getInstance().getString(AppResources.StringRes.SP_INSTAGRAM_NAME))) {
				socialItems.add(new SimpleSpinnerItem(
						getString(AppResources.StringRes.instagram),
						InstagramSocialFragment.class,
						getSortOrder(AppSettings.SocialFeedType.INSTAGRAM)));
			} else if (!TextUtils.isEmpty(AppSettings.getInstance().getInstagramUrl())) {
				// Reached only when the Instagram name is empty and an Instagram URL is set, so
				// the web version of the feed is shown.
				socialItems.add(new SimpleSpinnerItem(
						getString(AppResources.StringRes.instagram),
						InstagramSocialWebFragment.class,
						getSortOrder(AppSettings.SocialFeedType.INSTAGRAM)));
			}

			if (!TextUtils.isEmpty(AppSettings.getInstance().getString(
					AppResources.StringRes.SP_PHOTO_URL))) {
				// The photo page appears here only in photo spinner mode. Otherwise
				// NewsAndSocialTabActivity shows it as its own tab.
				if (AppSettings
						.getInstance()
						.getBoolean(
								AppResources.FeatureFlag.AP_PHOTO_SPINNER_MODE_ENABLED)) {
					// The photo URL is passed to WebFragment under the same "webview_url" key that
					// the activity uses for its web tabs.
					Bundle args = new Bundle();
					args.putString("webview_url", AppSettings.getInstance()
							.getString(AppResources.StringRes.SP_PHOTO_URL));

					socialItems.add(new SimpleSpinnerItem(
							getString(AppResources.StringRes.photo),
							WebFragment.class, args,
							getSortOrder(AppSettings.SocialFeedType.PHOTO)));
				}
			}
		}

		if (socialItems != null) {
			// Sorting in place keeps the cached list ordered by index on every call.
			Collections.sort(socialItems, indexComparator);
		}
		return socialItems;
	}
	
	@Override
	public final void onSelectionChanged() {
		
	}
	
	/**
	 * Each feed's index comes from an integer setting, for example TWITTER at 1 placing it before
	 * INSTAGRAM at 2. Feed types not listed get 100.
	 */
	private static int getSortOrder(AppSettings.SocialFeedType feedType) {
		final AppSettings settings = SocialFragment.settings;
		final int order;
		switch (feedType) {
		case TWITTER: order = settings.getInt(AppResources.StringIds.AP_NEWS_SOCIAL_TAB_SORT_TWITTER); break;
		case INSTAGRAM: order = settings.getInt(AppResources.StringIds.AP_NEWS_SOCIAL_TAB_SORT_INSTAGRAM); break;
		case PHOTO: order = settings.getInt(AppResources.StringIds.AP_NEWS_SOCIAL_TAB_SORT_PHOTO); break;
		default: order = 100; break;
		}
		return order;
	}
}
