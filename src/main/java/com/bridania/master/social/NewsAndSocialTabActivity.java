/*
 * Builds the news and social screen as a pager of tabs chosen by settings and feature flags. Each
 * tab is put into a TreeMap keyed by its configured sort order, and the map's values, in ascending
 * key order, become the FragmentTabAdapter's pages. The first page shown comes from the
 * "selected_tab" extra, matched against tab tags, which are SocialTab names. The activity also
 * serves as the listener for its child fragments: FAQ and news selections open detail activities,
 * the news sort index is stored for applySpinnerSelection, and Facebook connect requests go to a
 * FacebookFragment that has no view.
 */
package com.bridania.master.social;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.bridania.master.AppResources;
import com.bridania.master.adapter.FragmentTabAdapter;
import com.bridania.master.base.PagerActivity;
import com.bridania.master.database.DatabaseManager;
import com.bridania.master.facebook.FacebookFragment;
import com.bridania.master.general.NothingHereYetFragment;
import com.bridania.master.model.EventDao;
import com.bridania.master.model.NewsItem;
import com.bridania.master.proximity.ProximityConfig;
import com.bridania.master.settings.AppSettings;
import com.bridania.master.social.base.SocialSpinnerFragment;
import com.bridania.master.social.faq.FaqCategoriesFragment;
import com.bridania.master.social.faq.FaqDetailsActivity;
import com.bridania.master.social.news.NewsDetailActivity;
import com.bridania.master.social.news.NewsFragment;
import com.bridania.master.social.news.NewsLetterFragment;
import com.bridania.master.social.news.NewsTags;
import com.bridania.master.social.news.NotificationsFragment;
import com.bridania.master.social.news.OfficialNewsFragment;
import com.bridania.master.social.news.facebook.FacebookNewsFragment;
import com.bridania.master.theme.ThemeUtils;
import com.bridania.master.util.AppUtils;
import com.bridania.master.util.BundleUtils;
import com.bridania.master.util.ClassLoaderUtils;
import com.bridania.master.view.TintedDrawable;
import com.bridania.master.web.WebFragment;

import java.util.ArrayList;
import java.util.TreeMap;
import java.util.List;

public class NewsAndSocialTabActivity extends PagerActivity
        implements FaqCategoriesFragment.FaqSelectionListener, NewsFragment.PositionListener,
        OfficialNewsFragment.OnNewsItemSelectedListener, FacebookNewsFragment.FacebookLoginListener {

    /**
     * Read once when the class loads. getSortOrder uses it, so the sort values come from this
     * shared instance.
     */
    private static final AppSettings settings = AppSettings.getInstance();

    protected FragmentTabAdapter pagerAdapter;
    /**
     * The spinner fragment that last got screen tracking, so trackPageView can turn it off when
     * another spinner page is shown.
     */
    private SocialSpinnerFragment currentSpinnerFragment;
    private FacebookFragment facebookFragment;
    /**
     * The sort index last reported through onSortChanged. It starts at 0, the first spinner item.
     */
    private int spinnerIndex = 0;


    public static Intent newIntent(Context context) {
        return new Intent(context, NewsAndSocialTabActivity.class);
    }

    /**
     * Stores the tab's enum name, for example "FAQ", which onCreate reads back and resolves with
     * getPositionForTag.
     */
    public static Intent newIntentForTab(Context context, AppSettings.SocialTab tab) {
        return newIntent(context).putExtra("selected_tab", tab.name());
    }

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        @SuppressWarnings("ConstantConditions")
        android.support.v7.app.ActionBar actionBar = getDelegate().getSupportActionBar();
        // With the nav icon enabled, the action bar shows an up indicator using the social icon.
        // Otherwise only the title is set.
        if (AppSettings.getInstance().isSocialNavIconEnabled()) {
            if (actionBar != null) {
                actionBar.show();
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setHomeAsUpIndicator(AppResources.AppDrawables.social_nav_ic);
            }
        } else {
            setTitle(AppResources.StringRes.news_title);
        }

        FragmentManager fragmentManager = getSupportFragmentManager();

        // Looking the fragment up by tag first means that a fragment restored after recreation is
        // reused and not added a second time.
        facebookFragment = (FacebookFragment) fragmentManager.findFragmentByTag(FacebookFragment.TAG);
        if (facebookFragment == null) {
            facebookFragment = new FacebookFragment();
            fragmentManager.beginTransaction().add(facebookFragment, FacebookFragment.TAG).commit();
        }

        AppSettings appSettings = AppSettings.getInstance();

        List<FragmentTabAdapter.TabInfo> tabInfoList = new ArrayList<FragmentTabAdapter.TabInfo>();
        // Keys are sort values, so tabs come out ordered by them. Two tabs with the same sort
        // value share one key, and the later put replaces the earlier tab.
        TreeMap<Integer, FragmentTabAdapter.TabInfo> tempTabs = new TreeMap<Integer, FragmentTabAdapter.TabInfo>();

        if (ProximityConfig.isEnabled()) {
            tempTabs.put(getSortOrder(AppSettings.SocialTab.NOTIFICATIONS), new FragmentTabAdapter.TabInfo(
                    NotificationsFragment.class,
                    getResources().getString(AppResources.StringRes.notifications_title),
                    AppSettings.SocialTab.NOTIFICATIONS.name(),
                    getSortOrder(AppSettings.SocialTab.NOTIFICATIONS)));
        }
        // The news tab is always added. Its fragment class is loaded by the name held in a string
        // resource.
        tempTabs.put(getSortOrder(AppSettings.SocialTab.NEWS), new FragmentTabAdapter.TabInfo(
                ClassLoaderUtils.loadClassByName(this, getString(AppResources.StringRes.launch_news_fragment)),
                getString(AppResources.StringRes.AP_SOCIAL_TITLE_NEWS),
                AppSettings.SocialTab.NEWS.name(), getSortOrder(AppSettings.SocialTab.NEWS)));

        if (!appSettings.getBoolean(AppResources.FeatureFlag.AP_SOCIAL_DISABLED_IN_SOCIAL)) {
            tempTabs.put(getSortOrder(AppSettings.SocialTab.SOCIAL), new FragmentTabAdapter.TabInfo(
                    SocialFragment.class,
                    getString(AppResources.StringRes.AP_SOCIAL_TITLE_SOCIAL),
                    AppSettings.SocialTab.SOCIAL.name(),
                    getSortOrder(AppSettings.SocialTab.SOCIAL)));
        }
        // The FAQ tab has three forms. It is left out when disabled, shown as a web page when the
        // webview flag is set, and otherwise built from the FAQ categories in the database.
        if (!appSettings.getBoolean(AppResources.FeatureFlag.AP_FAQ_DISABLED_IN_SOCIAL)) {
            if (!appSettings.getBoolean(AppResources.FeatureFlag.AP_FAQ_WEBVIEW_IN_SOCIAL)) {
                List<?> categories = EventDao.getFaqCategories(DatabaseManager.getAppDatabase());
                // With no categories, a placeholder fragment is used, so the FAQ tab still
                // appears.
                if (categories.size() > 0) {
                    Bundle args = new Bundle();
                    // -1 means no filter was passed. The filter is forwarded to the fragment only
                    // when the extra is present.
                    long faqCategoryIndex = getIntent().getLongExtra("FAQ_CAT_FILTER", -1);
                    if (faqCategoryIndex != -1) {
                        args.putLong("FAQ_CAT_FILTER", faqCategoryIndex);
                    }
                    tempTabs.put(getSortOrder(AppSettings.SocialTab.FAQ), new FragmentTabAdapter.TabInfo(
                            FaqCategoriesFragment.class,
                            getString(AppResources.StringRes.AP_SOCIAL_TITLE_FAQ),
                            AppSettings.SocialTab.FAQ.name(), args,
                            getSortOrder(AppSettings.SocialTab.FAQ)));
                } else {
                    Bundle args = new Bundle();
                    tempTabs.put(getSortOrder(AppSettings.SocialTab.FAQ), new FragmentTabAdapter.TabInfo(
                            NothingHereYetFragment.class,
                            getString(AppResources.StringRes.AP_SOCIAL_TITLE_FAQ),
                            AppSettings.SocialTab.FAQ.name(), args,
                                    getSortOrder(AppSettings.SocialTab.FAQ)));

                }
            } else {
                // Unlike the forum, store and photo tabs, this web tab is added without first
                // checking that the URL is empty.
                String url = AppSettings.getInstance().getString(AppResources.StringRes.AP_FAQ_WEBVIEW_URL);

                Bundle args = new Bundle();
                args.putString("webview_url", url);
                args.putBoolean("show_progress", false);
                args.putBoolean("use_wide_view", false);
                args.putBoolean("set_init_zoom", false);

                tempTabs.put(getSortOrder(AppSettings.SocialTab.FAQ), new FragmentTabAdapter.TabInfo(
                        WebFragment.class,
                        getString(AppResources.StringRes.AP_SOCIAL_TITLE_FAQ),
                        AppSettings.SocialTab.FAQ.name(), args,
                        getSortOrder(AppSettings.SocialTab.FAQ)));
            }
        }

        if (AppSettings.getInstance().isGroupMeEnabled()) {
            Class groupMeFragmentClass = ClassLoaderUtils.loadClass(this, ClassLoaderUtils.ActivityTarget.GroupMeFragment);
            // When the class cannot be loaded, the tab is skipped.
            if (groupMeFragmentClass != null) {
                tempTabs.put(getSortOrder(AppSettings.SocialTab.GROUPME), new FragmentTabAdapter.TabInfo(
                        groupMeFragmentClass,
                        getString(AppResources.StringRes.AP_SOCIAL_TITLE_GROUPME),
                        AppSettings.SocialTab.GROUPME.name(),
                        getSortOrder(AppSettings.SocialTab.GROUPME)));
            }
        }

        // The forum tab appears only when a URL is configured, and it uses the same web display
        // options as the FAQ web tab.
        String url = AppSettings.getInstance().getString(AppResources.StringRes.AP_FORUM_WEBVIEW_URL);
        if (!TextUtils.isEmpty(url)) {
            Bundle args = new Bundle();
            args.putString("webview_url", url);
            args.putBoolean("show_progress", false);
            args.putBoolean("use_wide_view", false);
            args.putBoolean("set_init_zoom", false);

            // This TabInfo constructor takes no sort value, but the map key still places the tab
            // by its forum sort order.
            tempTabs.put(getSortOrder(AppSettings.SocialTab.FORUM), new FragmentTabAdapter.TabInfo(
                    WebFragment.class,
                    getString(AppResources.StringRes.AP_SOCIAL_TITLE_FORUM),
                    AppSettings.SocialTab.FORUM.name(), args));
        }

        url = AppSettings.getInstance().getString(AppResources.StringRes.AP_SOCIAL_WEBVIEW_URL);
        if (!TextUtils.isEmpty(url)) {
            Bundle args = new Bundle();
            args.putString("webview_url", url);
            tempTabs.put(getSortOrder(AppSettings.SocialTab.WEBVIEW), new FragmentTabAdapter.TabInfo(
                    WebFragment.class,
                    getString(AppResources.StringRes.AP_SOCIAL_TITLE_WEBVIEW),
                    AppSettings.SocialTab.WEBVIEW.name(), args,
                            getSortOrder(AppSettings.SocialTab.WEBVIEW)));
        }

        // The store tab needs both a store URL and the NEWS_SOCIAL app mode.
        url = appSettings.getStoreUrl();
        if (!TextUtils.isEmpty(url) && (AppSettings.getInstance().getAppMode() == AppSettings.AppMode.NEWS_SOCIAL)) {
            Bundle args = new Bundle();
            args.putString("webview_url", url);
            tempTabs.put(getSortOrder(AppSettings.SocialTab.STORE), new FragmentTabAdapter.TabInfo(
                    WebFragment.class,
                    appSettings.getString(AppResources.StringRes.AP_RETAIL_STORE_TITLE),
                    AppSettings.SocialTab.STORE.name(), args));
        }

        // The newsletter tab depends only on its setting.
        if (appSettings.isNewsletterEnabled()) {
            tempTabs.put(getSortOrder(AppSettings.SocialTab.NEWSLETTER), new FragmentTabAdapter.TabInfo(
                    NewsLetterFragment.class,
                    getResources().getString(AppResources.StringRes.newsletter_title),
                    AppSettings.SocialTab.NEWSLETTER.name()));
        }

        // The photo tab is added here only when photo spinner mode is off. When it is on,
        // SocialFragment offers the photo page as a spinner item instead.
        if (!TextUtils.isEmpty(AppSettings.getInstance().getString(AppResources.StringRes.SP_PHOTO_URL))) {
            if (!AppSettings.getInstance().getBoolean(AppResources.FeatureFlag.AP_PHOTO_SPINNER_MODE_ENABLED)) {
                Bundle args = new Bundle();
                args.putString("webview_url", AppSettings.getInstance().getString(AppResources.StringRes.SP_PHOTO_URL));

                tempTabs.put(getSortOrder(AppSettings.SocialTab.PHOTO), new FragmentTabAdapter.TabInfo(
                        WebFragment.class,
                        getResources().getString(AppResources.StringRes.social_photo_title),
                        AppSettings.SocialTab.PHOTO.name(),
                        args));
            }
        }

        // The tabs in ascending sort order.
        for (FragmentTabAdapter.TabInfo info : tempTabs.values()) {
            tabInfoList.add(info);
        }

        // With a single tab, the tab strip inherited from PagerActivity is hidden.
        if (tabInfoList.size() == 1) {
            tabLayout.setVisibility(View.GONE);
        }

        this.pagerAdapter = new FragmentTabAdapter(this, tabInfoList);
        setPagerAdapter(this.pagerAdapter);

        // NEWS's name is the default passed for a missing "selected_tab" extra.
        String tabName = BundleUtils.getValueOrDefault("selected_tab", AppSettings.SocialTab.NEWS.name(), getIntent().getExtras());
        selectPage(this.pagerAdapter.getPositionForTag(tabName));
    }

    @Override
    protected void onResume() {
        super.onResume();
        new StringBuilder("Significant Event occurred from class: ").append(getClass().getSimpleName());
    	org.b.a.a_2.a(this, AppSettings.getInstance().getInt(AppResources.StringIds.GP_APP_RATING_VIEW_NEWS_EVENT_WEIGHTT));
    }

    /**
     * Tints the icons of the action bar items and disables the sponsor item.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Runs on each menu preparation, so the loop has to cope with icons it has already tinted.
        final int n = menu.size();

        for (int i = 0; i < n; i++) {
            MenuItem item = menu.getItem(i);
            // The sponsor item stays visible but cannot be chosen.
            if (item.getItemId() == AppResources.IdRes.sponsor_menu_item) {
                item.setEnabled(false);
            } else {
                final Drawable icon = item.getIcon();
                // Icons that are already TintedDrawable are skipped, so repeated calls do not wrap
                // them again.
                if (icon != null && !(icon instanceof TintedDrawable)) {
                    final int color = ThemeUtils.getIconColor(this);
                    item.setIcon(new TintedDrawable(new Drawable[]{icon}, color, color, PorterDuff.Mode.SRC_ATOP));
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }
    
    @Override
	public final void trackPageView(int i) {
        // Only one spinner fragment has trackScreens set at a time. The previous one is cleared
        // before the new page's fragment takes over tracking.
        Fragment currentFragment = this.pagerAdapter.getFragment(i);
        if(currentFragment instanceof SocialSpinnerFragment) {
            if(this.currentSpinnerFragment != null) {
            	this.currentSpinnerFragment.trackScreens = false;
            }

            this.currentSpinnerFragment = (SocialSpinnerFragment) currentFragment;
            this.currentSpinnerFragment.trackScreens = true;
            this.currentSpinnerFragment.trackCurrentFragment();
        } else {
        	// Pages that are not spinner fragments use the inherited tracking.
        	super.trackPageView(i);
        }
    }

	@Override
	public final void onFaqSelected(String s, long id) {
		// Screen value 2 marks a single FAQ entry, and 1 marks a category. Both open the same
		// details activity.
		openFaqDetails(s, id, 2);
	}
	
	@Override
	public final void onFaqCategoryItemSelected(String title, long id) {
		openFaqDetails(title, id, 1);		
	}
	
	/**
	 * Passes id, title and screen as extras to FaqDetailsActivity.
	 */
	private void openFaqDetails(String title, long id, int screen) {
		Intent i = new Intent(this, FaqDetailsActivity.class);
		i.putExtra("id", id);
		i.putExtra("title", title);
		i.putExtra("screen", screen);
		startActivity(i);		
	}
	
    /**
     * Each tab's position comes from an integer setting. For example, NEWS at 1 and FAQ at 3 place
     * NEWS before FAQ, whatever order onCreate adds them in.
     */
    private static int getSortOrder(AppSettings.SocialTab socialTab) {
    	final AppSettings settings = NewsAndSocialTabActivity.settings;
    	final int order;
    	switch (socialTab) {
    	case NEWS: order = settings.getInt(AppResources.StringIds.AP_SOCIAL_SORT_NEWS); break;
    	case SOCIAL: order = settings.getInt(AppResources.StringIds.AP_SOCIAL_SORT_SOCIAL); break;
    	case WEBVIEW: order = settings.getInt(AppResources.StringIds.AP_SOCIAL_SORT_WEBVIEW); break;
    	case FAQ: order = settings.getInt(AppResources.StringIds.AP_SOCIAL_SORT_FAQ); break;
    	case GROUPME: order = settings.getInt(AppResources.StringIds.AP_SOCIAL_SORT_GROUPME); break;
    	case FORUM: order = settings.getInt(AppResources.StringIds.AP_SOCIAL_SORT_FORUM); break;
    	case SETTINGS: order = settings.getInt(AppResources.StringIds.AP_SOCIAL_SORT_SETTINGS); break;
    	case NEWSLETTER: order = settings.getInt(AppResources.StringIds.AP_SOCIAL_SORT_NEWSLETTER); break;
    	case NOTIFICATIONS: order = settings.getInt(AppResources.StringIds.AP_SOCIAL_SORT_NOTIFICATIONS); break;
    	case STORE: order = settings.getInt(AppResources.StringIds.AP_SOCIAL_SORT_STORE); break;
    	case PHOTO: order = settings.getInt(AppResources.StringIds.AP_SOCIAL_SORT_PHOTO); break;
    	// SocialTab values not listed above get 100.
    	default: order = 100; break;
    	}
    	return order;
    }
    
    /* Listeners */
    
	@SuppressWarnings("UnusedParameters")
    public void onClickTuneIn(View v) {
    	AppUtils.launchPackage(this, "TuneIn Radio");
	}
	
	/**
	 * Onclick action for share button. Constructs an intent and sends it
	 * through a chooser.
	 * 
	 * @param v button view
	 * @see Intent#ACTION_SEND
	 */
    public void onClickShare(View v) {
    	// The clicked view must carry a NewsItem under the NEWS_ITEM tag key, or the cast and
    	// item.content fail.
    	final NewsItem item = (NewsItem) v.getTag(NewsTags.NEWS_ITEM);
    	
    	Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND); 
    	emailIntent.setType("text/html");

    	emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
    	// The subject is left empty. The item's HTML content is converted to styled text for the
    	// body.
    	emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(item.content));
    	startActivity(Intent.createChooser(emailIntent, getString(AppResources.StringRes.share_email)));
	}

	/**
     * Starts a CreateGroupActivity if one exists.
     * 
     * @param view CreateGroup Button.
     */
    @SuppressWarnings("UnusedParameters")
    public void onCreateGroupClick(View view) {
    	// The button does nothing when no class is found for the target.
    	final Class<?> createGroupActivity = ClassLoaderUtils.loadClass(this, ClassLoaderUtils.ActivityTarget.CreateGroupActivity);
    	if (createGroupActivity != null) {
	        startActivity(new Intent(this, createGroupActivity));
    	}
    }
    
    @Override
	public final void onNewsItemSelected(long id) {
		Intent i = new Intent(this, NewsDetailActivity.class);
		i.putExtra("OpenNewsItemById", id);
		startActivity(i);
	}

	@Override
	public final void onSortChanged(int index) {
		// Only records the index. The chosen item is applied later by applySpinnerSelection.
		this.spinnerIndex = index;
	}

	/**
	 * Acts only when the page at the given position is a NewsFragment, and ignores other pages.
	 */
	public final void applySpinnerSelection(int tab) {
		if (pagerAdapter.getFragment(tab) instanceof NewsFragment) {
			NewsFragment currentFragment = (NewsFragment) pagerAdapter.getFragment(tab);
			List<SocialSpinnerFragment.SpinnerItem> sortItems = currentFragment.createItems();
			// spinnerIndex must be within the list that createItems returns, or get throws.
			SocialSpinnerFragment.SpinnerItem sortItem = sortItems.get(spinnerIndex);
			currentFragment.selectItem(sortItem);
		}
	}

	@Override
	public final void onConnect() {
		// Depends on onCreate having set facebookFragment, whether found by tag or newly added.
		facebookFragment.login();
	}
}
