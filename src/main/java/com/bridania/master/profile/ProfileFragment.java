/*
 * Abstract base for profile screens that share one layout: a collapsing toolbar header, a row of
 * tabs and a ViewFlipper with one page per tab. onViewCreated looks up the views and tags each
 * content container with a localized label. Subclasses then call populateTabs with tab titles, and
 * a tab click or selectTab matches that label against the flipper page tags to switch pages and
 * restyle every tab. Subclasses supply the share URL, per-channel share text, analytics prefix and
 * whether a like option appears. Each share button shows a non-cancelable dialog, posts the URL to
 * a shortener in an AsyncTask and builds the share in the callback. Helpers fill the header with
 * title, details, rating and likes, add views to the containers, and order tabs by configured sort
 * settings.
 */
package com.bridania.master.profile;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Telephony;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.bridania.master.R;
import com.bridania.master.analytics.Analytics;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.settings.AppSettings;
import com.bridania.master.settings.LoginState;
import com.bridania.master.theme.ThemeUtils;
import com.bridania.master.map.MapTabActivity;
import com.bridania.master.retail.RatingHolder;
import com.bridania.master.social.ShareHelper;
import com.bridania.master.social.ShareType;
import com.bridania.master.util.AppFont;
import com.bridania.master.util.AppUtils;
import com.bridania.master.util.CustomTypefaceSpan;
import com.bridania.master.util.LoadingDialog;
import com.bridania.master.view.AutoResizeTextView;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class ProfileFragment extends BaseFragment {
	private static final String TAG = ProfileFragment.class.getSimpleName();
	
	private CollapsingToolbarLayout collapsingToolbar;
	private AutoResizeTextView titleView;
	private ViewFlipper infoFlipper;
	private LinearLayout tabBar;
	/**
	 * Pixel size of the header scroll offset, read in onViewCreated and added to the screen height
	 * by updateMinHeight.
	 */
	private int scrollOffset;
	
	/**
	 * Localized tab labels, read from string resources in onViewCreated. Each label is both a tab
	 * view's tag and its content container's tag, and showTab finds a page by that equality.
	 */
	public String scheduleLabel;
	public String aboutLabel;
	public String reviewsLabel;
	public String shareLabel;
	public String menuLabel;
	
	/**
	 * Set by populateTabs only for the titles it recognises; a kind not in the list leaves its
	 * fields null, and showTab touches only the tabs held in tabViews.
	 */
	private RelativeLayout scheduleTab, aboutTab, reviewTab, shareTab, menuTab;
	private RelativeLayout scheduleTabSelected, aboutTabSelected, reviewTabSelected, shareTabSelected, menuTabSelected;
	private RelativeLayout scheduleTabUnselected, aboutTabUnselected, reviewTabUnselected, shareTabUnselected, menuTabUnselected;
	
	private TextView scheduleTabTitle, reviewTabTitle, shareTabTitle, menuTabTitle;
	protected TextView aboutTabTitle;
	private LinearLayout shareContainer;
	/**
	 * Pages inside infoFlipper, each tagged with its label; the add*View methods fill them.
	 */
	public LinearLayout scheduleContainer, aboutContainer, reviewContainer;
	protected LinearLayout menuContainer;

	/**
	 * Tab views in the order populateTabs recognised them; showTab restyles each one according to
	 * its tag.
	 */
	private ArrayList<ViewGroup> tabViews;

	private int tabCount;

	/**
	 * Tag of the tab last clicked in the tab bar, written only by the click listener set in
	 * populateTabs.
	 */
	protected String selectedTag;

	/**
	 * Field initializers run before onViewCreated assigns the labels, so this starts as null and
	 * the first selectTab call with any label goes on to showTab.
	 */
	private String selectedTab = scheduleLabel;

    /**
     * Read by onCreateOptionsMenu to pick the liked icon; setLiked updates it and has the menu
     * rebuilt.
     */
    public boolean liked;
    private LoadingDialog loadingDialog;
	/**
	 * Gives the anonymous share callbacks a reference to this fragment for ShareHelper, since
	 * inside a callback this would mean the callback.
	 */
	private Fragment fragment;
    /**
     * Created in onActivityCreated with zero alpha, so the action bar starts fully transparent
     * over the header.
     */
    private Drawable actionBarBackground;


	@Override
	public void onAttach(Activity activity) {
        super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// a recreated fragment registers the options menu again, as the flag is not restored
		setHasOptionsMenu(true);

		fragment = this;
	}

	@Override
	public void onResume() {
	    super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		return inflater.inflate(R.layout.profile_parent_activity, container, false);
	}

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Labels must be set before the containers are tagged below and before populateTabs runs,
		// because both compare against them.
		aboutLabel = getString(R.string.artist_about);
		reviewsLabel = getString(R.string.artist_reviews);
		scheduleLabel = getString(R.string.artist_schedule);
		shareLabel = getString(R.string.menu_share);
		menuLabel = getString(R.string.menu_title);
		collapsingToolbar = (CollapsingToolbarLayout) view.findViewById(R.id.profile_collapsing_toolbar);
		infoFlipper = (ViewFlipper) view.findViewById(R.id.profile_info_view);
		tabBar = (LinearLayout) view.findViewById(R.id.profile_tab_bar);

		scheduleContainer = (LinearLayout) view.findViewById(R.id.profile_schedule_container);
		aboutContainer = (LinearLayout) view.findViewById(R.id.profile_about_container);
		reviewContainer = (LinearLayout) view.findViewById(R.id.profile_review_container);
		shareContainer = (LinearLayout) view.findViewById(R.id.profile_share_container);
		menuContainer = (LinearLayout) view.findViewById(R.id.profile_menu_container);

		scheduleContainer.setTag(scheduleLabel);
		aboutContainer.setTag(aboutLabel);
		reviewContainer.setTag(reviewsLabel);
		shareContainer.setTag(shareLabel);
		menuContainer.setTag(menuLabel);

		// The profile's own toolbar becomes the support action bar with an up arrow;
		// onActivityCreated later replaces its background.
		Toolbar toolbar = (Toolbar) view.findViewById(R.id.profile_toolbar);
		((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
		((AppCompatActivity) getActivity()).getDelegate().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		titleView = (AutoResizeTextView) view.findViewById(R.id.toolbar_title);

		// Both collapsing titles are transparent, so only titleView, filled by setTitle, shows the
		// title.
		collapsingToolbar.setExpandedTitleColor(Color.TRANSPARENT);
		collapsingToolbar.setCollapsedTitleTextColor(Color.TRANSPARENT);
		
		scrollOffset = (int) getResources().getDimension(R.dimen.profile_header_scroll_offset);

        tabViews = new ArrayList<>();

		// The gradient runs left to right from the configured color to 0, which as an ARGB int is
		// fully transparent.
		if(getResources().getBoolean(R.bool.AP_PROFILE_SHOW_GRADIENT)) {
			int colors[] = {AppSettings.getInstance().getColor(R.color.profile_gradient_color), 0};
			GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors);
			// setBackground exists from API 16; older devices use the deprecated
			// setBackgroundDrawable.
			if (Build.VERSION.SDK_INT >= 16) {
				view.findViewById(R.id.gradient_layout).setBackground(gd);
			} else {
				view.findViewById(R.id.gradient_layout).setBackgroundDrawable(gd);
			}
		}


		// These four ids are the ones onClick dispatches to the share handlers.
		setClickListeners(new int[] {R.id.profile_share_facebook, R.id.profile_share_twitter, R.id.profile_share_email, R.id.profile_share_sms});

		// The dialog cannot be cancelled by the user, so it stays up until a shortener callback
		// dismisses it.
		loadingDialog = new LoadingDialog(getActivity());
		loadingDialog.setCancelable(false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// With a configured profile action bar color, that color is both the transparent bar
		// background and the scrim the collapsing toolbar shows once collapsed. Otherwise the
		// theme's primary color is used for the bar alone, and with the profile action bar
		// disabled nothing is changed.
		if(AppSettings.getInstance().isProfileActionBarEnabled() && AppSettings.getInstance().getBoolean(R.bool.AP_HAS_PROFILE_ACTIONBAR_COLOR)) {
			actionBarBackground = new ColorDrawable(getResources().getColor(R.color.profile_actionbar_color));
			actionBarBackground.setAlpha(0);
			collapsingToolbar.setContentScrimColor(getResources().getColor(R.color.profile_actionbar_color));

			((AppCompatActivity) getActivity()).getDelegate().getSupportActionBar().setBackgroundDrawable(actionBarBackground);
		} else if (AppSettings.getInstance().isProfileActionBarEnabled()){
			 actionBarBackground = new ColorDrawable(ThemeUtils.getPrimaryColor(getActivity()));
			actionBarBackground.setAlpha(0);

			((AppCompatActivity) getActivity()).getDelegate().getSupportActionBar().setBackgroundDrawable(actionBarBackground);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.profile_menu, menu);

		// The like item gets the selected icon only if liked is true when the menu is built, which
		// is why setLiked asks for the menu to be rebuilt; profiles that are not likeable lose the
		// item entirely.
		if(isLikeable()) {
			if(this.liked) {
				MenuItem likeMenuItem = menu.findItem(R.id.menu_like);
				likeMenuItem.setIcon(R.drawable.artist_like_btn_s);
			}
		} else {
			// remove the like option
			menu.removeItem(R.id.menu_like);
		}
	}

    /**
     * Decides whether the like menu item is kept or removed.
     */
    public abstract boolean isLikeable();

    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;

		// The like item is consumed here; every other item, including home, goes to the
		// superclass.
		if(item.getItemId() == R.id.menu_like) {
			onClickLike();
			result = true;
		} else {
			result = super.onOptionsItemSelected(item);
		}
		
		return result;
	}
	
	@Override
	public void onClick(View view) {
		// Share buttons are routed by id; any other click is left to BaseFragment.
		int id = view.getId();

		if(id == R.id.profile_share_facebook) {
			onClickShareFacebook();
		} else if(id == R.id.profile_share_twitter) {
			onClickShareTwitter();
		} else if(id == R.id.profile_share_email) {
			onClickShareEmail();
		} else if(id == R.id.profile_share_sms) {
			onClickShareSMS();
		} else {
			super.onClick(view);
		}
	}
	
	/**
	 * Does nothing here; the like menu item calls it, so a subclass overrides it to act on a like.
	 */
	public void onClickLike() {

	}
	
	public void onClickMap() {
		startActivity(new Intent(getActivity(), MapTabActivity.class));
	}

	public void onClickShareFacebook() {
		// The callbacks run on the main thread from onPostExecute and each dismisses the dialog
		// first; on success the short link and the Facebook share text go to ShareHelper, on
		// failure only an error is logged.
		ShortenUrlTask task = new ShortenUrlTask(new ShortenCallback() {

			@Override
			public void onError() {
				loadingDialog.dismiss();
				Log.e(TAG, "Error shortening url");
			}

			@Override
			public void onShortened(String shortUrl) {
				loadingDialog.dismiss();
				ShareHelper.shareLink(fragment, shortUrl, getShareText(ShareType.FACEBOOK));
			}

		});

		loadingDialog.show();
		AppUtils.executeTask(task, new String[] {getShareUrl()});
	}

	/**
	 * The result is appended unchanged to the shortener endpoint in shortenUrl.
	 */
	public abstract String getShareUrl();

	/**
	 * Returns the message for one ShareType channel; buildShareMessage is available to build it
	 * from the string templates.
	 */
	public abstract String getShareText(int type);

	public void onClickShareTwitter() {
		// Logs a social share event labelled for Twitter before shortening; the email and SMS
		// handlers do the same with their own labels.
		Analytics.trackEventWithLabel(getActivity(), getResources().getString(R.string.analytics_category_social), getResources().getString(R.string.analytics_action_share), getResources().getString(R.string.analytics_label_twitter));

		ShortenUrlTask task = new ShortenUrlTask(new ShortenCallback() {

			@Override
			public void onError() {
				loadingDialog.dismiss();
				Log.e(TAG, "Error shortening url");
			}

			@Override
			public void onShortened(String shortUrl) {
				loadingDialog.dismiss();
				// The tweet is the Twitter share text, a space, then the link; with short links
				// turned off the link is empty and the text ends in a space.
				ShareHelper.shareTweet(fragment, getShareText(ShareType.TWITTER) + " " + shortUrl);
			}

		});

		loadingDialog.show();
		AppUtils.executeTask(task, new String[] {getShareUrl()});
	}

	public void onClickShareEmail() {
		Analytics.trackEventWithLabel(getActivity(), getResources().getString(R.string.analytics_category_social), getResources().getString(R.string.analytics_action_share), getResources().getString(R.string.analytics_label_email));

		ShortenUrlTask task = new ShortenUrlTask(new ShortenCallback() {
			@Override
			public void onError() {
				loadingDialog.dismiss();
				Log.e(TAG, "Error Shortening Pin.");
			}

			@Override
			public void onShortened(String shortUrl) {
				loadingDialog.dismiss();

				// The body is the email share text, a newline, then the link. startActivity runs
				// inside the callback, so an exception it throws is caught by onPostExecute and
				// only printed.
				Intent mail = new Intent(Intent.ACTION_SEND);
                mail.setType("plain/text");
                mail.putExtra(Intent.EXTRA_TEXT, getShareText(ShareType.EMAIL) + "\n" + shortUrl);
                startActivity(mail);
			}

		});

		loadingDialog.show();
		AppUtils.executeTask(task, new String[] {getShareUrl()});
	}

	@SuppressLint("NewApi")
	public void onClickShareSMS() {
		Analytics.trackEventWithLabel(getActivity(), getResources().getString(R.string.analytics_category_social), getResources().getString(R.string.analytics_action_share), getResources().getString(R.string.analytics_label_sms));

		ShortenUrlTask task = new ShortenUrlTask(new ShortenCallback() {
			@Override
			public void onError() {
				loadingDialog.dismiss();
				Log.e(TAG, "Error Shortening Pin.");
			}

			@Override
			public void onShortened(String shortUrl) {
				loadingDialog.dismiss();

				String messageBody = getShareText(ShareType.SMS) + "\n" + shortUrl;
				Intent smsIntent;

				// From KitKat, plain text is sent with ACTION_SEND to the default SMS app when one
				// is set, and to any matching app otherwise; older versions open messaging through
				// ACTION_VIEW with the sms_body extra.
				if (Build.VERSION.SDK_INT >= 19) { // KitKat
					String defaultSmsPackageName = Telephony.Sms.getDefaultSmsPackage(getActivity());
					smsIntent =  new Intent(Intent.ACTION_SEND);
					smsIntent.setType("text/plain");
					smsIntent.putExtra(Intent.EXTRA_TEXT, messageBody);

					if (defaultSmsPackageName != null) {
						smsIntent.setPackage(defaultSmsPackageName);
					}
				} else {
					smsIntent =  new Intent(Intent.ACTION_VIEW);
					smsIntent.putExtra("sms_body", messageBody);
					smsIntent.setType("vnd.android-dir/mms-sms");
				}
				startActivity(smsIntent);
			}

		});

		loadingDialog.show();
		AppUtils.executeTask(task, new String[] {getShareUrl()});
	}

	/**
	 * Must run after onViewCreated, since it uses tabBar, the labels and tabViews. An empty list
	 * hides the whole tab bar container; otherwise the bar is cleared and each title becomes one
	 * tab.
	 */
	public final void populateTabs(ArrayList<String> tabs){

		if(tabs.size() == 0){
			((LinearLayout) getView().findViewById(R.id.tab_bar_container)).setVisibility(View.GONE );
		}else{

			tabBar.removeAllViews();

			// tabCount is at least 1 in this branch, so the division cannot be by zero; 3 tabs on
			// a 1080-pixel-wide screen get 360 pixels each.
			tabCount = tabs.size();
			final int maxWidth = getResources().getDisplayMetrics().widthPixels / tabCount;
			// One LayoutParams instance is shared by every tab, so all tabs have the same width.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(maxWidth, ViewGroup.LayoutParams.MATCH_PARENT);

			for (String tabTitle : tabs) {
				// Inflated without a parent; its size comes from params when it is added to the
				// bar below.
				final View tabView = LayoutInflater.from(getActivity()).inflate(R.layout.profile_tab_item, null);
				TabHolder tabHolder = new TabHolder(tabView);

				tabHolder.titleView.setText(tabTitle);
				// Titles are tested in this order: schedule, reviews, share and menu by
				// case-insensitive equality, but about by case-sensitive containment, so any title
				// that contains the about label counts as the about tab.
				if(tabTitle.equalsIgnoreCase(scheduleLabel)){
					tabView.setTag(scheduleLabel);
					scheduleTab = (RelativeLayout) tabView;
					scheduleTabSelected = tabHolder.selectedBar;
					scheduleTabUnselected = tabHolder.unselectedBar;
					scheduleTabTitle = tabHolder.titleView;
					tabViews.add(scheduleTab);		
				} else if (tabTitle.contains(aboutLabel)){
					tabView.setTag(aboutLabel);
					aboutTab = (RelativeLayout) tabView;
					aboutTabSelected = tabHolder.selectedBar;
					aboutTabUnselected = tabHolder.unselectedBar;
					aboutTabTitle = tabHolder.titleView;
					tabViews.add(aboutTab);	
				} else if(tabTitle.equalsIgnoreCase(reviewsLabel)){
					tabView.setTag(reviewsLabel);
					reviewTab = (RelativeLayout) tabView;
					reviewTabSelected = tabHolder.selectedBar;
					reviewTabUnselected = tabHolder.unselectedBar;
					reviewTabTitle = tabHolder.titleView;
					tabViews.add(reviewTab);
				} else if(tabTitle.equalsIgnoreCase(shareLabel)){
					tabView.setTag(shareLabel);
					shareTab = (RelativeLayout) tabView;
					shareTabSelected = tabHolder.selectedBar;
					shareTabUnselected = tabHolder.unselectedBar;
					shareTabTitle = tabHolder.titleView;				
					tabViews.add(shareTab);
				} else if(tabTitle.equalsIgnoreCase(menuLabel)){
					tabView.setTag(menuLabel);
					menuTab = (RelativeLayout) tabView;
					menuTabSelected = tabHolder.selectedBar;
					menuTabUnselected = tabHolder.unselectedBar;
					menuTabTitle = tabHolder.titleView;
					tabViews.add(menuTab);
				}

				// Container tags are set again to the same labels the tab tags use, which is what
				// lets showTab find the page for a tab.
				scheduleContainer.setTag(scheduleLabel);
				aboutContainer.setTag(aboutLabel);
				reviewContainer.setTag(reviewsLabel);
				shareContainer.setTag(shareLabel);
				menuContainer.setTag(menuLabel);

			// The listener reads the tag back from the view at click time, so the tab switches to
			// the page whose container carries the same label.
			tabView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					
					selectedTag = (String) tabView.getTag();
					
					selectTab(selectedTag);
				}
				
			});

			tabBar.addView(tabView, params);
		}
		}
	}

	public final void selectTab(final String tag) {
		// Clicking the tab already shown does nothing; showTab itself has no such check.
		if(!tag.equals(selectedTab)) {
			showTab(tag);
		}
	}

	public final void showTab(final String tag) {
		// Analytics is skipped while the fragment is detached; the event label is the subclass
		// prefix, a space and the tab label.
		if (getActivity() != null) {
            Analytics.trackEventWithLabel(getActivity(), getString(R.string.analytics_category_ui_action), getString(R.string.analytics_action_click), getAnalyticsPrefix() + " " + tag);
		}
		
		// The first flipper page whose tag equals the given tag, case-sensitively, is made visible
		// and displayed. Every page checked must carry a tag, because getTag().equals is called on
		// each until a match.
		for(int i=0; i<infoFlipper.getChildCount(); i++) {
			if(infoFlipper.getChildAt(i).getTag().equals(tag)) {
				infoFlipper.getChildAt(i).setVisibility(View.VISIBLE);
				infoFlipper.setDisplayedChild(i);
				selectedTab = tag;
				break;
			}
		}

		// The matching tab shows its selected bar and hides the unselected bar with GONE. The
		// others hide the selected bar with INVISIBLE, which keeps its layout space, and show the
		// unselected bar; the title styles switch to match.
		for (ViewGroup tabView : tabViews) {
			if(tabView.getTag().equals(scheduleLabel)){
				if(tag.equalsIgnoreCase(scheduleLabel)) { // If this is the clicked one
					scheduleTabSelected.setVisibility(View.VISIBLE);
					scheduleTabUnselected.setVisibility(View.GONE);
					scheduleTabTitle
							.setTextAppearance(getActivity(), R.style.profile_sel_tab_text);
				} else {
					scheduleTabSelected.setVisibility(View.INVISIBLE);
					scheduleTabUnselected.setVisibility(View.VISIBLE);
					scheduleTabTitle.setTextAppearance(getActivity(), R.style.profile_un_tab_text);
				}
			} else if(tabView.getTag().equals(aboutLabel)){
				if(tag.equalsIgnoreCase(aboutLabel)) { // If this is the clicked one
					aboutTabSelected.setVisibility(View.VISIBLE);
					aboutTabUnselected.setVisibility(View.GONE);
					aboutTabTitle
							.setTextAppearance(getActivity(), R.style.profile_sel_tab_text);
				} else {
					aboutTabSelected.setVisibility(View.INVISIBLE);
					aboutTabUnselected.setVisibility(View.VISIBLE);
					aboutTabTitle.setTextAppearance(getActivity(), R.style.profile_un_tab_text);
				}

			} else if(tabView.getTag().equals(reviewsLabel)){
				if(tag.equalsIgnoreCase(reviewsLabel)) { // If this is the clicked one
					reviewTabSelected.setVisibility(View.VISIBLE);
					reviewTabUnselected.setVisibility(View.GONE);
					reviewTabTitle
							.setTextAppearance(getActivity(), R.style.profile_sel_tab_text);
				} else {
					reviewTabSelected.setVisibility(View.INVISIBLE);
					reviewTabUnselected.setVisibility(View.VISIBLE);
					reviewTabTitle.setTextAppearance(getActivity(), R.style.profile_un_tab_text);
					
				}

			} else if(tabView.getTag().equals(shareLabel)){
				if(tag.equalsIgnoreCase(shareLabel)) { // If this is the clicked one
					shareTabSelected.setVisibility(View.VISIBLE);
					shareTabUnselected.setVisibility(View.GONE);
					shareTabTitle
							.setTextAppearance(getActivity(), R.style.profile_sel_tab_text);
				} else {
					shareTabSelected.setVisibility(View.INVISIBLE);
					shareTabUnselected.setVisibility(View.VISIBLE);
					shareTabTitle.setTextAppearance(getActivity(), R.style.profile_un_tab_text);
				}

			} else if(tabView.getTag().equals(menuLabel)){
				if(tag.equalsIgnoreCase(menuLabel)) { // If this is the clicked one
					menuTabSelected.setVisibility(View.VISIBLE);
					menuTabUnselected.setVisibility(View.GONE);
					menuTabTitle
							.setTextAppearance(getActivity(), R.style.profile_sel_tab_text);
				} else {
					menuTabSelected.setVisibility(View.INVISIBLE);
					menuTabUnselected.setVisibility(View.VISIBLE);
					menuTabTitle.setTextAppearance(getActivity(), R.style.profile_un_tab_text);
				}
			}
		}

		// Recorded even when no flipper page matched, so selectTab will then ignore the same tag.
		selectedTab = tag;
	}

	public abstract String getAnalyticsPrefix();

	/**
	 * An inner class, so each task holds its fragment. doInBackground makes the network call off
	 * the main thread and onPostExecute delivers the result on it: null goes to onError and
	 * anything else, the empty string included, goes to onShortened.
	 */
	public final class ShortenUrlTask extends AsyncTask<String, Void, String> {
		
		private ShortenCallback callback;
		
		ShortenUrlTask(ShortenCallback callback){
			this.callback = callback;
		}

		@Override
		protected String doInBackground(String... parms) {
			return shortenUrl(parms);
		}

		@Override
		protected void onPostExecute(String shortUrl) {
			try {
				if(shortUrl != null) {
					callback.onShortened(shortUrl);
				} else {
					callback.onError();
				}
			} catch (Exception e) {
                e.printStackTrace();
			}
		}
	
		/**
		 * Shortens the share url through the url shortener service.
		 * Returns null on failure.
		 */
		private String shortenUrl(String...params) {
			// The long URL is appended to the shortener endpoint from settings as is, with no
			// encoding here, and sent as a POST with no body.
			HttpClient client = new DefaultHttpClient(AppUtils.getHttpParams());
			HttpPost httpPost = new HttpPost(com.bridania.master.settings.AppSettings.getInstance().getString(R.string.AP_SHORTENER_URL) + params[0]);
			
			try {
				HttpResponse response = client.execute(httpPost);
				
				// The whole response body is parsed as one JSON object. Invalid JSON, or a missing
				// shorturl field when short links are shown, throws JSONException and the method
				// returns null.
				JSONObject response_json = new JSONObject(EntityUtils.toString(response.getEntity()));
				// With short links hidden from share messages, the service is still called and its
				// reply still parsed, but an empty string is returned, so onShortened gets "" and
				// the message carries no link.
				return AppSettings.getInstance().getBoolean(R.bool.AP_SHOW_SHORTLINK_IN_SHARE_MESSAGE) ? response_json.getString("shorturl") : "";

			} catch (UnsupportedEncodingException e) {
                e.printStackTrace();
			} catch (ClientProtocolException e) {
                e.printStackTrace();
			} catch (IOException e) {
                e.printStackTrace();
			} catch (ParseException e) {
                e.printStackTrace();
			} catch (JSONException e) {
                e.printStackTrace();
			}
			return null;
		}
	}
	
	/**
	 * Results of a ShortenUrlTask, delivered on the main thread.
	 */
	private interface ShortenCallback {
		void onShortened(String shortUrl);
		void onError();
	}
	
	/**
	 * Build the correct share message based on the type to share
	 * @param artist ArtistInfo object of the artist to share
	 * @param type Type of sharing to do
	 * @return Share message string, with fields added
	 */
	public final String buildShareMessage(ArtistInfo artist, int type) {
		// The general template is the default, used for any type without a case here, such as
		// EMAIL; Facebook, Twitter and SMS each have their own template.
		String message = getResources().getString(R.string.profile_share_message);
		switch(type) {
		case ShareType.FACEBOOK:
			message = getResources().getString(R.string.profile_share_message_facebook);
			break;
		case ShareType.TWITTER:
			message = getResources().getString(R.string.profile_share_message_twitter);
			break;
		case ShareType.SMS:
			message = getResources().getString(R.string.profile_share_message_sms);
			break;
		}		
		
		// Placeholders are literal words wrapped in single quotes; for example, with the artist
		// name X and the hashtag fest, the template text 'ARTIST' 'TWITTER_HASH' becomes X #fest.
		message = message.replace("'ARTIST'", artist.getName());
		if (message.contains("'TWITTER_NAME'")) {
			// The twitter_share_string resource wins when it is not empty; otherwise the
			// configured handle is used with @ in front, and if both are empty the placeholder
			// stays in the message.
			if (getString(R.string.twitter_share_string).length() > 0) {
				message = message.replace("'TWITTER_NAME'", getString(R.string.twitter_share_string));
			} else if (!TextUtils.isEmpty(AppSettings.getInstance().getTwitterHandle())){
				message = message.replace("'TWITTER_NAME'", "@" + AppSettings.getInstance().getTwitterHandle());
			}
		}
		
		if(message.contains("'TWITTER_HASH'")) {
			message = message.replace("'TWITTER_HASH'", "#" + AppSettings.getInstance().getHashtag());
		}
		
		return message;
	}

	public static String stripHtml(String html) {
		// Null becomes empty text. The HTML is rendered to plain text and capped at 1300
		// characters, so a 2000-character result keeps its first 1297 characters plus three dots,
		// exactly 1300.
		html = html == null ? "" : html;
		String text = Html.fromHtml(html).toString();
		
		int maxCharacters = 1300;
		if(text.length() > maxCharacters ) {
			text = text.substring(0,maxCharacters-3) + "...";
		}

		return text;
	}
	
	public static String urlEncode(String str) {
		// Ampersands become the word and, and spaces and newlines become %25$ before encoding,
		// which turns that into %2525%24; for example, a b&c ends as a%2525%24bandc.
		str = str.replace("&", "and");
		str = str.replace(" ", "%25$");
		str = str.replace("\n", "%25$");
		
		try {
			str = URLEncoder.encode(str, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			str = URLEncoder.encode(str); // device doesn't support UTF-8?		
        }
		
		return str;
	}

	/**
	 * Needs the fragment's view, as there is no null check. The stars show ratingNumber, and the
	 * label reads 1 with the singular review string, or any other count, zero included, with the
	 * plural one.
	 */
	public final void showRating(final String title, final int ratingNumber, final int numberOfRatings) {
		final View headerContainer = getView().findViewById(R.id.profile_display_container);
		final HeaderHolder holder = new HeaderHolder(headerContainer);

		setTitle(title);	
		
		holder.ratingsContainer.setVisibility(View.VISIBLE);
		holder.ratingBar.setRating(ratingNumber);
		
		if(numberOfRatings == 1) {
			holder.ratingLabel.setText(1 + " " + getActivity().getString(R.string.artist_review));
		} else {
			holder.ratingLabel.setText(numberOfRatings + " " + getActivity().getString(R.string.artist_reviews));
		}
	}

	/**
	 * Views of one inflated tab item; the selected bar is painted with the app background color
	 * when it is looked up.
	 */
	private static final class TabHolder {
        public final RelativeLayout selectedBar;
        public final RelativeLayout unselectedBar;
        public final TextView titleView;

        public TabHolder(final View itemView) {
            selectedBar = (RelativeLayout) itemView.findViewById(R.id.prof_tab_bar_s);
	        selectedBar.setBackgroundColor(AppSettings.getInstance().getBackgroundColor());
            unselectedBar = (RelativeLayout) itemView.findViewById(R.id.prof_tab_bar_u);
            titleView = (TextView) itemView.findViewById(R.id.prof_tab_title);
        }
    }

	/**
	 * Looked up again from the header container on each call, so a holder only caches views and
	 * keeps no state.
	 */
	public static final class HeaderHolder {
        public final ImageView backgroundImage;
        public final View divider;
        public final TextView detailsText;
        public final TextView detailsTextB;
        public final TextView detailsTextC;
        public final TextView detailsTextD;
        public final TextView likesText;
		public final ViewGroup ratingsContainer;
        public final RatingHolder ratingBar;
        public final TextView ratingLabel;

        public HeaderHolder(final View itemView) {
            backgroundImage = (ImageView) itemView.findViewById(R.id.prof_hdr_image_bg);
            divider = itemView.findViewById(R.id.prof_hdr_artist_div);
            detailsText = (TextView) itemView.findViewById(R.id.prof_hdr_details);
            detailsTextB = (TextView) itemView.findViewById(R.id.prof_hdr_details_b);
            detailsTextC = (TextView) itemView.findViewById(R.id.prof_hdr_details_c);
            detailsTextD = (TextView) itemView.findViewById(R.id.prof_hdr_details_d);
            likesText = (TextView) itemView.findViewById(R.id.prof_hdr_likes_txt);
            ratingsContainer = (ViewGroup) itemView.findViewById(R.id.prof_hdr_ratings_container);
            ratingBar = (RatingHolder) itemView.findViewById(R.id.prof_hdr_rating);
            ratingLabel = (TextView) itemView.findViewById(R.id.prof_hdr_rating_lbl);
        }
	}
	
	/**
	 * Returns null when the view is gone, so callers must check. The second details line is shown
	 * only when it is not empty and is never hidden here, and the likes text is set to GONE until
	 * setLiked runs.
	 */
	public final HeaderHolder setHeaderDetails(String title, String detailsText, String detailsTextB) {
		if(getView() == null) {
			return null;
		}

		final View headerContainer = getView().findViewById(R.id.profile_display_container);
		final HeaderHolder holder = new HeaderHolder(headerContainer);
		
		setTitle(title);	
		
		holder.detailsText.setText(detailsText);
		
		if(!TextUtils.isEmpty(detailsTextB)) {
			holder.detailsTextB.setText(detailsTextB);
			holder.detailsTextB.setVisibility(View.VISIBLE);
		}

		holder.likesText.setVisibility(View.GONE);
		
		return holder;
	}

    public final void setTitle(CharSequence title) {
        // The activity title is emptied and the styled text goes into titleView instead. allCaps
        // and typeface are read from the action bar title style, with false and -1 as defaults
        // when absent, and capitals follow the default locale.
        getActivity().setTitle("");

		// apply the caps and typeface of the title style by hand

		int[] theAttributes = new int[] { R.attr.allCaps, R.attr.typeface };
		TypedArray arr = getActivity().obtainStyledAttributes(R.style.actionBarTitleTextStyle, theAttributes);
		boolean allCaps = arr.getBoolean(0, false);
		int fontId = arr.getInt(1, -1);
		arr.recycle();

		if (allCaps) {
			title = title.toString().toUpperCase(Locale.getDefault());
		}

		if (("VS870 4G".equals(Build.MODEL) || Build.MODEL.startsWith("LG")) && Build.VERSION.SDK_INT == 16) {
			// do nothing... no stylized font for these LG devices on API 16.
		} else {

			// An unknown font id gives null from AppFont.fromId and leaves the title unstyled;
			// otherwise one span covers the whole text.
			AppFont af = AppFont.fromId(fontId);
			if (af != null) {
				SpannableString string = new SpannableString(title);
				string.setSpan(new CustomTypefaceSpan(getActivity(), af), 0, string.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				title = string;
			}
		}

		titleView.setText(title);
    }

    public final void setLiked(final String likesCount, boolean liked) {

		final View headerContainer = getView().findViewById(R.id.profile_display_container);
		final HeaderHolder holder = new HeaderHolder(headerContainer);
		holder.likesText.setText(likesCount);
		this.liked = liked;
		// Invalidating the menu reruns onCreateOptionsMenu, which picks the like icon from the new
		// liked flag.
		getActivity().supportInvalidateOptionsMenu();
		// The likes text shows only with an active Facebook login and when it is not already
		// INVISIBLE. Once INVISIBLE it stays so on later calls, while GONE, as set by
		// setHeaderDetails, can still become visible.
		if(LoginState.isFacebookLoggedIn() && holder.likesText.getVisibility() != View.INVISIBLE) {
			holder.likesText.setVisibility(View.VISIBLE);
		} else {
			holder.likesText.setVisibility(View.INVISIBLE);
		}
	}
	 
	/**
	 * Animates a view's layout height from its height at initialize to endHeight; going from 100
	 * to 300, the height is 200 at interpolated time 0.5, truncated to an int.
	 */
	public final class HeightAnimation extends Animation
	{
	    int startHeight;
	    View target;
	    int endHeight;
	    boolean expanding;

	    public HeightAnimation(View v, int targetHeight, boolean expand){
	        this.target = v;
	        this.endHeight = targetHeight;
	        this.expanding = expand;
	    }

	    @Override
	    protected void applyTransformation(float interpolatedTime, Transformation to){
	        int newHeight = (int) ((endHeight - startHeight) * interpolatedTime + startHeight);
	        target.getLayoutParams().height = newHeight;
	        target.requestLayout();
	    }

	    @Override
	    public void initialize(int width, int height, int parentWidth, int parentHeight) {
	        // The animation framework passes the view's current size here before the first frame,
	        // and that height becomes the start height.
	        startHeight = height;
	        super.initialize(width, height, parentWidth, parentHeight);
	    }

	    @Override
	    public boolean willChangeBounds(){
	        // Reports a bounds change, as the layout height is rewritten on every frame.
	        return true;
	    }
	}
	
	public final void updateMinHeight(){
		// Screen height plus scrollOffset, minus the header display height and the tab bar height;
		// for example 1920 + 100 - (600 + 150) = 1270 pixels, truncated once after the float sum.
		// Must run after onViewCreated has set scrollOffset and infoFlipper.
		final int minHeight = (int) ((getResources().getDisplayMetrics().heightPixels + (scrollOffset)) -
				(getResources().getDimension(R.dimen.profile_header_display_height) +
				(getResources().getDimension(R.dimen.profile_tab_bar_height))));
		infoFlipper.setMinimumHeight(minHeight);
	}
	
	public final void addScheduleView(View view) {
		// A view that already has a parent would make addView throw, so it is detached first;
		// addAboutView and addReviewView do not detach.
		if(view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		scheduleContainer.addView(view);
	}
	
	public final void addMenuView(View view) {
		if(view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		menuContainer.addView(view);
	}
	
	public final ViewGroup getMenuContainer() {
		return menuContainer;
	}

	
	public final void addAboutView(View view) {
		aboutContainer.addView(view);
	}
	
	public final void addReviewView(View view) {
		reviewContainer.addView(view);
	}

    /**
     * Views of the about page, found by id under the given view; a field is null when the layout
     * has no view with that id.
     */
    public static final class AboutHolder {
        public final LinearLayout emptyContainer;
        public final RelativeLayout mapContainer;
        public final ImageView mapImage;
        public final TextView mapText;
        public final ViewGroup webviewContainer;
        public final WebView userWebView;
        public final WebView songWebView;
        public final RelativeLayout readContainer;
        public final RelativeLayout soundcloudContainer;
        public final ImageView soundcloudImage;
        public final TextView soundcloudText;
        public final RelativeLayout spotifyContainer;
        public final ImageView spotifyImage;
        public final TextView spotifyText;
        public final RelativeLayout videoContainer;
        public final ImageView videoImage;
        public final TextView videoText;
        public final RelativeLayout twitterContainer;
        public final ImageView twitterImage;
        public final TextView twitterText;
        public final RelativeLayout facebookContainer;
        public final ImageView facebookImage;
        public final TextView facebookText;
        public final RelativeLayout websiteContainer;
        public final RelativeLayout poiContainer;
        public final TextView poiText;
        public final RelativeLayout addressContainer;
        public final TextView addressText;
        public final RelativeLayout instagramContainer;
        public final ImageView instagramImage;
        public final TextView instagramText;

        public AboutHolder(final View itemView) {
            emptyContainer = (LinearLayout) itemView.findViewById(R.id.artist_detail_about_empty_container);
            mapContainer = (RelativeLayout) itemView.findViewById(R.id.artist_detail_about_map_container);
            mapImage = (ImageView) itemView.findViewById(R.id.artist_detail_about_map_img);
            mapText = (TextView) itemView.findViewById(R.id.artist_detail_about_map_txt);
            webviewContainer = (ViewGroup) itemView.findViewById(R.id.artist_detail_about_webview_container);
            userWebView = (WebView) itemView.findViewById(R.id.artist_detail_about_webview_u);
            songWebView = (WebView) itemView.findViewById(R.id.artist_detail_about_webview_s);
            readContainer = (RelativeLayout) itemView.findViewById(R.id.artist_detail_about_read_container);
            soundcloudContainer = (RelativeLayout) itemView.findViewById(R.id.artist_detail_about_soundcloud_container);
            soundcloudImage = (ImageView) itemView.findViewById(R.id.artist_detail_about_soundcloud_img);
            soundcloudText = (TextView) itemView.findViewById(R.id.artist_detail_about_soundcloud_txt);
            spotifyContainer = (RelativeLayout) itemView.findViewById(R.id.artist_detail_about_spotify_container);
            spotifyImage = (ImageView) itemView.findViewById(R.id.artist_detail_about_spotify_img);
            spotifyText = (TextView) itemView.findViewById(R.id.artist_detail_about_spotify_txt);
            videoContainer = (RelativeLayout) itemView.findViewById(R.id.artist_detail_about_video_container);
            videoImage = (ImageView) itemView.findViewById(R.id.artist_detail_about_video_img);
            videoText = (TextView) itemView.findViewById(R.id.artist_detail_about_video_txt);
            twitterContainer = (RelativeLayout) itemView.findViewById(R.id.artist_detail_about_twitter_container);
            twitterImage = (ImageView) itemView.findViewById(R.id.artist_detail_about_twitter_img);
            twitterText = (TextView) itemView.findViewById(R.id.artist_detail_about_twitter_txt);
            facebookContainer = (RelativeLayout) itemView.findViewById(R.id.artist_detail_about_facebook_container);
            facebookImage = (ImageView) itemView.findViewById(R.id.artist_detail_about_facebook_img);
            facebookText = (TextView) itemView.findViewById(R.id.artist_detail_about_facebook_txt);
            websiteContainer = (RelativeLayout) itemView.findViewById(R.id.artist_detail_about_website_container);
            poiContainer = (RelativeLayout) itemView.findViewById(R.id.artist_detail_about_poi_container);
            poiText = (TextView) itemView.findViewById(R.id.artist_detail_about_poi_txt);
            addressContainer = (RelativeLayout) itemView.findViewById(R.id.artist_detail_about_address_container);
            addressText = (TextView) itemView.findViewById(R.id.artist_detail_about_address_txt);
            instagramContainer = (RelativeLayout) itemView.findViewById(R.id.artist_detail_about_instagram_container);
            instagramImage = (ImageView) itemView.findViewById(R.id.artist_detail_about_instagram_img);
            instagramText = (TextView) itemView.findViewById(R.id.artist_detail_about_instagram_txt);
        }
    }

	/**
	 * A non-static inner class, so instances can only be created through a ProfileFragment
	 * instance.
	 */
	public final class SortItem {
		public String title;
		public int order;

		public SortItem(String title, int order) {
			this.title = title;
			this.order = order;
		}
	}

	/**
	 * Sorts in place by ascending order. Collections.sort is stable, so items with equal orders
	 * keep their list order, and comparing instead of subtracting keeps Integer.MAX_VALUE, the
	 * order given to unknown slots, from overflowing.
	 */
	public final void sortItems(final List<SortItem> items) {
		Collections.sort(items, new Comparator()
		{
			@Override
			public int compare(Object o1, Object o2) {
				return compareImpl((SortItem) o1, (SortItem) o2);
			}

			public int compareImpl(SortItem a, SortItem b) {
				if(b.order < a.order) {
					return 1;
				} else if(b.order == a.order) {
					return 0;
				} else {
					return -1;
				}
			}
		});
	}

	/**
	 * The sort order of one of this profile's tabs: the tab's number among all profile kinds'
	 * tabs (artist 1-3, POI 4-7, stage 8-10, parking 11-12), found from the kind and the tab.
	 */
	public final int getSortOrder(AppSettings.ProfileTabType tab) {
		// The analytics prefix picks the profile kind; any prefix other than POI, Stage and
		// Parking falls through to slots 1 to 3.
		final String kind = getAnalyticsPrefix();
		if ("POI".equals(kind)) {
			// POI slots follow enum declaration order: ordinal 0 maps to slot 4, ordinal 1 to slot
			// 5 and so on, so reordering ProfileTabType changes which setting is read.
			return getSortOrder(4 + tab.ordinal());
		} else if ("Stage".equals(kind)) {
			// Stage: SCHEDULE is slot 8, ABOUT slot 9 and every other tab slot 10.
			return getSortOrder(tab == AppSettings.ProfileTabType.SCHEDULE ? 8 : tab == AppSettings.ProfileTabType.ABOUT ? 9 : 10);
		} else if ("Parking".equals(kind)) {
			// Parking: ABOUT is slot 11 and every other tab slot 12.
			return getSortOrder(tab == AppSettings.ProfileTabType.ABOUT ? 11 : 12);
		}
		return getSortOrder(tab == AppSettings.ProfileTabType.ABOUT ? 1 : tab == AppSettings.ProfileTabType.SCHEDULE ? 2 : 3);
	}

	/**
	 * Maps a slot number to the integer sort setting for that tab; slots outside 1 to 12 give
	 * Integer.MAX_VALUE, which sortItems places last.
	 */
	public static int getSortOrder(int tab) {
		int order;
		AppSettings settings = AppSettings.getInstance();

		// the tab is mapped to its sort setting
		switch (tab){
			case 1:
				order = settings.getInt(R.integer.AP_PROFILE_ARTIST_SORT_ABOUT);
				break;
			case 2:
				order = settings.getInt(R.integer.AP_PROFILE_ARTIST_SORT_SCHEDULE);
				break;
			case 3:
				order = settings.getInt(R.integer.AP_PROFILE_ARTIST_SORT_SHARE);
				break;
			case 4:
				order = settings.getInt(R.integer.AP_PROFILE_POI_SORT_MENU);
				break;
			case 5:
				order = settings.getInt(R.integer.AP_PROFILE_POI_SORT_ABOUT);
				break;

			case 6:
				order = settings.getInt(R.integer.AP_PROFILE_POI_SORT_SHARE);
				break;

			case 7:
				order = settings.getInt(R.integer.AP_PROFILE_POI_SORT_SHARE);
				break;

			case 8:
				order = settings.getInt(R.integer.AP_PROFILE_STAGE_SORT_SCHEDULE);
				break;
			case 9:
				order = settings.getInt(R.integer.AP_PROFILE_STAGE_SORT_ABOUT);
				break;
			case 10:
				order = settings.getInt(R.integer.AP_PROFILE_STAGE_SORT_SHARE);
				break;

			case 11:
				order = settings.getInt(R.integer.AP_PROFILE_PARKING_SORT_ABOUT);
				break;
			case 12:
				order = settings.getInt(R.integer.AP_PROFILE_PARKING_SORT_SHARE);
				break;
			default:
				order = Integer.MAX_VALUE;
				break;
		}

		return order;
	}
}
