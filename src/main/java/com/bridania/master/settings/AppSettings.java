/*
 * Reads typed settings through one rule. stored(id) looks up the resource's entry name in the
 * settings preferences file, and each typed getter parses that string or, when none is stored,
 * reads the resource itself. The named getters feed fixed R ids to those readers, and the enum
 * getters pass the string through valueOf. The user state methods use their own literal keys in
 * the same file and save each put with apply. Apart from the Instagram options nothing is cached,
 * and AppContext's application context must be set before any call.
 */
package com.bridania.master.settings;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;

import com.bridania.master.R;
import com.bridania.master.preferences.EmployeeAuth;
import com.bridania.master.preferences.ScavengerHuntState;
import com.bridania.master.social.SocialOptions;
import com.bridania.master.util.AppContext;

import java.util.HashSet;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;

/**
 * The app's settings. A setting is named by its resource id (the AP_, GP_, SP_ and MP_ bools,
 * integers, strings and colors): its value is the one stored under the resource's name, where one
 * was stored, else the resource. The user's own state (onboarding, login, list positions, ...)
 * is stored in the same preferences file.
 */
public class AppSettings {

    /** The preferences file holding the stored settings. */
    public static final String FILE = "settings";

    public enum LaunchMode { HOME, DISCOVER, LINEUP, WRISTBAND_WEBVIEW, STARTUP_HANDLER, ONBOARDING }

    public enum LineupTab { LINEUP, MY_SCHEDULE, WHEN, WHERE, WHATS_HOT, PARTNERS, TYPES, TIMES, STAGES }

    public enum SocialTab { NEWS, SOCIAL, FAQ, GROUPME, FORUM, WEBVIEW, STORE, NEWSLETTER, NOTIFICATIONS, PHOTO, SETTINGS }

    public enum FeedType { OFFICIAL, TWITTER, FACEBOOK, INSTAGRAM }

    public enum SocialFeedType { TWITTER, INSTAGRAM, PHOTO }

    public enum ProfileTabType { MY_MENU, ABOUT, REVIEWS, SHARE, SCHEDULE }

    public enum AppType { FESTIVAL, FEST_PROMOTER }

    public enum AppMode { DEFAULT, NEWS_SOCIAL }

    public enum TransitionType { NONE, SLIDEIN }

    public enum RadioType { SOUNDCLOUD, TUNEIN, SLACKER, SPOTIFY_AND_DEFAULT }

    public enum ProviderType { NONE, NOVA }

    /** How the radio now-playing response is read: setting 0 is the XML form, 1 the OSL form. */
    public enum ParseMode {
        /**
         * fromSetting maps by ordinal: 0 gives DEFAULT, 1 gives OSL, and any other value throws
         * ArrayIndexOutOfBoundsException.
         */
        DEFAULT, OSL;

        public static ParseMode fromSetting(int setting) {
            return values()[setting];
        }
    }

    private static AppSettings instance;

    /** Kept for the process only: the Instagram tokens and which one is in use. */
    private SocialOptions instagramOptions = new SocialOptions();

    /**
     * Made lazily on the first call; synchronized so that two threads can't build two instances,
     * each holding its own Instagram options.
     */
    public static synchronized AppSettings getInstance() {
        if (instance == null) {
            instance = new AppSettings();
        }
        return instance;
    }

    /**
     * Each call makes a new wrapper, but all wrappers sit over the same settings file, so they see
     * each other's writes.
     */
    public static PreferenceStore getPreferences() {
        return new PreferenceStore(prefs());
    }

    public static LoginState getLoginState() {
        return new LoginState();
    }

    public static ScavengerHuntState getScavengerHuntState() {
        return new ScavengerHuntState(prefs());
    }

    public static EmployeeAuth getMapPreferences() {
        return new EmployeeAuth(prefs());
    }

    /** Values are read from the store at each call, so there is nothing cached to reload. */
    public static void refresh() {
    }

    /**
     * Fetched at each call; Android returns the same SharedPreferences object for a file name, so
     * a write through one caller is read by another.
     */
    static SharedPreferences prefs() {
        return AppContext.appContext.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    private static Resources res() {
        return AppContext.appContext.getResources();
    }

    /** The stored value of the setting, or null when none was stored. */
    private static String stored(int id) {
        // The key is the resource's entry name, so R.string.GP_BASE_URL is stored under
        // "GP_BASE_URL". Every setting type is stored as a string; a non-string value under that
        // key makes getString throw ClassCastException.
        return prefs().getString(res().getResourceEntryName(id), null);
    }

    // Settings keyed by resource id

    public String getString(int id) {
        String value = stored(id);
        return value != null ? value : res().getString(id);
    }

    public int getInt(int id) {
        String value = stored(id);
        // When nothing is stored, an integer resource is read as an integer, and any other
        // resource type (a string such as "42") is parsed below. A stored value always wins: "7"
        // stored under "GP_APP_ID" returns 7 whatever the resource holds. Text that isn't a number
        // throws NumberFormatException.
        if (value == null && "integer".equals(res().getResourceTypeName(id))) {
            return res().getInteger(id);
        }
        return Integer.parseInt(value != null ? value : res().getString(id));
    }

    public long getLong(int id) {
        String value = stored(id);
        // Same order as getInt. An integer resource is widened from int, and a string resource,
        // such as getAccountId's AP_NEWS_ACCOUNT_ID, is parsed whole as a long.
        if (value == null && "integer".equals(res().getResourceTypeName(id))) {
            return res().getInteger(id);
        }
        return Long.parseLong(value != null ? value : res().getString(id));
    }

    public boolean getBoolean(int id) {
        String value = stored(id);
        // A stored value reads true only for "true" in any case, so "yes" or "1" read false.
        return value != null ? Boolean.parseBoolean(value) : res().getBoolean(id);
    }

    public int getColor(int id) {
        String value = stored(id);
        // A stored color goes through Color.parseColor, so it must look like "#RRGGBB",
        // "#AARRGGBB" or a color name that method knows; anything else throws
        // IllegalArgumentException.
        return value != null ? Color.parseColor(value) : res().getColor(id);
    }

    /** The lineup tab's position (integer AP_LINEUP_SORT_<tab>). */
    public int getTabIndex(LineupTab tab) {
        // The resource is found by name, so WHEN gives integer AP_LINEUP_SORT_WHEN. A tab with no
        // such resource gets id 0, and getInt then throws Resources.NotFoundException from
        // getResourceEntryName.
        return getInt(res().getIdentifier("AP_LINEUP_SORT_" + tab.name(), "integer", AppContext.appContext.getPackageName()));
    }

    /** The lineup tab's title (string AP_LINEUP_TITLE_<tab>). */
    public String getTabTitle(LineupTab tab) {
        return getString(res().getIdentifier("AP_LINEUP_TITLE_" + tab.name(), "string", AppContext.appContext.getPackageName()));
    }

    // Named settings, each read from its resource

    public int getAppId() {
        return getInt(R.integer.GP_APP_ID);
    }

    public String getBaseUrl() {
        return getString(R.string.GP_BASE_URL);
    }

    public TimeZone getTimeZone() {
        // An id that TimeZone doesn't know gives GMT rather than an error.
        return TimeZone.getTimeZone(getString(R.string.GP_TIME_ZONE));
    }

    public LaunchMode getLaunchMode() {
        // The string must match a constant's name exactly, case included, or valueOf throws
        // IllegalArgumentException; the same holds for the other enum settings below.
        return LaunchMode.valueOf(getString(R.string.AP_LAUNCH_MODE));
    }

    public TransitionType getTransitionType() {
        return TransitionType.valueOf(getString(R.string.GP_TRANSITION_TYPE));
    }

    public RadioType getRadioType() {
        return RadioType.valueOf(getString(R.string.GP_RADIO_TYPE));
    }

    public AppType getAppType() {
        return AppType.valueOf(getString(R.string.GP_APP_TYPE));
    }

    public AppMode getAppMode() {
        return AppMode.valueOf(getString(R.string.GP_APP_MODE));
    }

    public ProviderType getScheduleProvider() {
        return ProviderType.valueOf(getString(R.string.GP_SCHEDULE_PROVIDER));
    }

    public boolean isActionBarHomeEnabled() {
        return getBoolean(R.bool.GP_ACTIONBAR_HOME_ENABLED);
    }

    public boolean isThirdPartyInitEnabled() {
        return getBoolean(R.bool.GP_THIRD_PARTY_INIT_ENABLED);
    }

    public long getRadioStartTime() {
        return getLong(R.integer.AP_RADIO_START_TIME);
    }

    public String getTicketsUrl() {
        return getString(R.string.AP_TICKETS_URL);
    }

    public String getStoreUrl() {
        return getString(R.string.AP_RETAIL_STORE_URL);
    }

    public String getShareLink() {
        return getString(R.string.GP_SHARE_LINK);
    }

    public String getHashtag() {
        return getString(R.string.SP_HASHTAG);
    }

    public String getTwitterHandle() {
        return getString(R.string.SP_TWITTER_HANDLE);
    }

    public String getTwitterUserId() {
        return getString(R.string.SP_TWITTER_USER_ID);
    }

    public String getFacebookPageName() {
        return getString(R.string.SP_FACEBOOK_PAGE_NAME);
    }

    public String getFacebookCustomPostUrl() {
        return getString(R.string.SP_FACEBOOK_CUSTOM_POST_URL);
    }

    public String getInstagramUrl() {
        return getString(R.string.SP_INSTAGRAM_URL);
    }

    public String getInstagramUserId() {
        return getString(R.string.SP_INSTAGRAM_USER_ID);
    }

    public String getInstagramHashtag() {
        return getString(R.string.SP_INSTAGRAM_HASHTAG);
    }

    public boolean hasOfficialNews() {
        return getBoolean(R.bool.AP_OFFICIAL_NEWS_ENABLED);
    }

    public long getAccountId() {
        // This is a string resource id, so getLong skips its integer branch and parses the string.
        return getLong(R.string.AP_NEWS_ACCOUNT_ID);
    }

    public static long getLisnrNewsId() {
        return getInstance().getLong(R.string.AP_LISNR_NEWS_ID);
    }

    public boolean isNewsletterEnabled() {
        return getBoolean(R.bool.AP_NEWSLETTER_ENABLED);
    }

    public boolean isGroupMeEnabled() {
        return getBoolean(R.bool.SP_GROUPME_ENABLED);
    }

    public boolean isSocialNavIconEnabled() {
        return getBoolean(R.bool.AP_SOCIAL_NAV_ICON_ENABLED);
    }

    public boolean isSocialHeaderEnabled() {
        return getBoolean(R.bool.SP_SOCIAL_HEADER_ENABLED);
    }

    public boolean isListHeaderEnabled() {
        return getBoolean(R.bool.SP_LIST_HEADER_ENABLED);
    }

    public boolean isScheduleDaysEnabled() {
        return getBoolean(R.bool.AP_SCHEDULE_DAYS_ENABLED);
    }

    public boolean isGridViewEnabled() {
        return getBoolean(R.bool.AP_GRID_VIEW_ENABLED);
    }

    public boolean areLikeCountsVisible() {
        return getBoolean(R.bool.AP_LIKE_COUNTS_VISIBLE);
    }

    public boolean useAlternateStageQuery() {
        return getBoolean(R.bool.AP_ALTERNATE_STAGE_QUERY);
    }

    public boolean isSponsorMenuEnabled() {
        return getBoolean(R.bool.AP_SPONSORS_ENABLED);
    }

    public boolean isActivityHosted() {
        return getBoolean(R.bool.AP_APPETIZE_ACTIVITY_HOSTED);
    }

    public boolean isProfileActionBarEnabled() {
        return getBoolean(R.bool.AP_PROFILE_ACTIONBAR_ENABLED);
    }

    public boolean isLocalized() {
        return getBoolean(R.bool.GP_LOCALIZED);
    }

    public String getAssetFolder() {
        return getString(R.string.GP_ASSET_FOLDER);
    }

    public String getGoogleAnalyticsKey() {
        return getString(R.string.AP_GOOGLE_ANALYTICS_KEY);
    }

    public boolean isKruxEnabled() {
        return getBoolean(R.bool.GP_KRUX_ENABLED);
    }

    public String getKruxFestivalName() {
        return getString(R.string.GP_KRUX_FESTIVAL_NAME);
    }

    public int getHighlightColor() {
        return getColor(R.color.AP_HIGHLIGHT_COLOR);
    }

    public int getBackgroundColor() {
        return getColor(R.color.AP_BACKGROUND_COLOR);
    }

    public int getPrimaryColor() {
        return getColor(R.color.AP_PRIMARY_COLOR);
    }

    // The user's state, stored

    public boolean isOnboardingComplete() {
        return prefs().getBoolean("onboarding_complete", false);
    }

    public void setOnboardingComplete(boolean complete) {
        prefs().edit().putBoolean("onboarding_complete", complete).apply();
    }

    public boolean shouldSkipWristbandSplash() {
        return prefs().getBoolean("wristband_splash_shown", false);
    }

    public void setWristbandSplashShown() {
        prefs().edit().putBoolean("wristband_splash_shown", true).apply();
    }

    /** A random id made on first use and kept, sent to the backend as the device id (udid). */
    public synchronized String getDeviceId() {
        // The null check runs under the lock, so two first calls can't store two different ids.
        // apply updates the in-memory value at once, so the next read sees the id even before it
        // reaches disk.
        String id = prefs().getString("device_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs().edit().putString("device_id", id).apply();
        }
        return id;
    }

    public String getUserId() {
        return prefs().getString("user_id", "");
    }

    public String getEmail() {
        return prefs().getString("email", "");
    }

    /** The event the app is opened for, -222 for none. */
    public long getEventId() {
        return prefs().getLong("event_id", -222L);
    }

    public boolean isNewsletterRegistered() {
        return prefs().getBoolean("newsletter_registered", false);
    }

    public void setNewsletterRegistered(boolean registered) {
        prefs().edit().putBoolean("newsletter_registered", registered).apply();
    }

    public int getSelectedDayPosition() {
        return prefs().getInt("selected_day", 0);
    }

    public void setSelectedDayPosition(int position) {
        prefs().edit().putInt("selected_day", position).apply();
    }

    /** The day spinner opens by itself until the user has picked a day once. */
    public boolean shouldOpenDaySpinner() {
        return !prefs().getBoolean("day_selection_committed", false);
    }

    public void commitDaySelection() {
        prefs().edit().putBoolean("day_selection_committed", true).apply();
    }

    public void saveListPosition(int position, String tag) {
        // The key carries the tag, so tag "lineup" is kept under "list_position_lineup" and each
        // list keeps its own position.
        prefs().edit().putInt("list_position_" + tag, position).apply();
    }

    public boolean hasListPosition(String tag) {
        // Tells a saved position of 0 apart from no saved position, which getListPosition can't do
        // since it returns 0 for both.
        return prefs().contains("list_position_" + tag);
    }

    public int getListPosition(String tag) {
        return prefs().getInt("list_position_" + tag, 0);
    }

    public void clearListPosition(String tag) {
        prefs().edit().remove("list_position_" + tag).apply();
    }

    public boolean isEventTypeVisible(long eventTypeId) {
        // Ids are kept as decimal strings, so 42 is looked up as "42"; with no set stored, every
        // type is visible.
        return !prefs().getStringSet("hidden_event_types", new HashSet<String>()).contains(String.valueOf(eventTypeId));
    }

    public void setEventTypeVisible(long eventTypeId, boolean visible) {
        // The set is copied before it is changed, because Android doesn't allow editing the set
        // that getStringSet returns; putting the new set is what stores the change.
        Set<String> hidden = new HashSet<>(prefs().getStringSet("hidden_event_types", new HashSet<String>()));
        if (visible) {
            hidden.remove(String.valueOf(eventTypeId));
        } else {
            hidden.add(String.valueOf(eventTypeId));
        }
        prefs().edit().putStringSet("hidden_event_types", hidden).apply();
    }

    public boolean hasAlert(long artistId) {
        return prefs().getStringSet("alerts", new HashSet<String>()).contains(String.valueOf(artistId));
    }

    public boolean isLisnrEnabled() {
        return prefs().getBoolean("lisnr_enabled", false);
    }

    public void setLisnrEnabled(boolean enabled) {
        prefs().edit().putBoolean("lisnr_enabled", enabled).apply();
    }

    public boolean isLisnrLocationEnabled() {
        return getBoolean(R.bool.AP_LISNR_LOCATION_ENABLED);
    }

    public void setProximityEnabled(boolean enabled) {
        prefs().edit().putBoolean("proximity_enabled", enabled).apply();
    }

    /** The location map refreshes once after each set of the flag; it starts set. */
    public boolean needsRefresh() {
        // The default is true, so a fresh install reports a refresh as needed until
        // clearRefreshFlag runs.
        return prefs().getBoolean("location_refresh", true);
    }

    public void clearRefreshFlag() {
        prefs().edit().putBoolean("location_refresh", false).apply();
    }

    /** Opens Settings, which signs in to Facebook at once (AUTO_LOGIN_TYPE 1). */
    public void requestSignIn() {
        // Started from the application context, so FLAG_ACTIVITY_NEW_TASK is required. The
        // activity is named by a string, and SettingsActivity turns the extra into its fragment's
        // arguments.
        AppContext.appContext.startActivity(new Intent().setClassName(AppContext.appContext, "com.bridania.master.settings.SettingsActivity")
                .putExtra("AUTO_LOGIN_TYPE", 1).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public boolean isCelsiusEnabled() {
        return prefs().getBoolean("celsius", false);
    }

    public void setCelsiusEnabled(boolean enabled) {
        prefs().edit().putBoolean("celsius", enabled).apply();
    }

    /** Forgets the version of the festival data, so the next start loads the data again. */
    public void resetDataVersion() {
        prefs().edit().remove("data_version").apply();
    }

    public boolean isScheduleSyncLoggedIn() {
        return prefs().getBoolean("schedule_sync_logged_in", false);
    }

    public void setScheduleSyncLoggedIn(boolean loggedIn) {
        prefs().edit().putBoolean("schedule_sync_logged_in", loggedIn).apply();
    }

    public void setScheduleSyncUser(String user) {
        prefs().edit().putString("schedule_sync_user", user).apply();
    }

    public void setScheduleSyncToken(String token) {
        prefs().edit().putString("schedule_sync_token", token).apply();
    }

    public void setFacebookLinked(boolean linked) {
        prefs().edit().putBoolean("facebook_linked", linked).apply();
    }

    public void setFacebookUser(String userId) {
        prefs().edit().putString("facebook_user", userId).apply();
    }

    public SocialOptions getInstagramOptions() {
        return instagramOptions;
    }

    public void setInstagramOptions(SocialOptions options) {
        instagramOptions = options;
    }

    /** The first visible row a list screen kept, so it opens there again. */
    public int getScrollPosition(String screen) {
        // Kept under "scroll_position_" plus the screen name, apart from the list_position_ keys
        // above.
        return prefs().getInt("scroll_position_" + screen, 0);
    }

    public void setScrollPosition(int position, String screen) {
        prefs().edit().putInt("scroll_position_" + screen, position).apply();
    }
}
