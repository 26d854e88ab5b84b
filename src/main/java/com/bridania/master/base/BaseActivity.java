/*
 * Provides the shared two-drawer shell for screens. onCreate installs the drawer layout, fills its
 * header with either the current event's city and start date or the app configuration's name and
 * details, colors the action bar and status bar from the theme, and starts registration and
 * optional services. Subclass layouts then go into the shell's content frame through the
 * overridden setContentView methods, and every title passes through styleTitle for caps and a
 * custom typeface. The drawerLayout and drawerToggle fields hold drawer state, and every open,
 * close and lock helper works through them. Most remaining methods are onClick handlers for menu
 * buttons: each one either closes the drawers when this activity already is the target, or builds
 * an intent, often from the button's tag, and every start goes through the overridden
 * startActivity, which tags the intent, closes the drawers and turns off the transition animation.
 */
package com.bridania.master.base;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.database.sqlite.SQLiteException;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bridania.master.ActivityRouter;
import com.bridania.master.AnalyticActivity;
import com.bridania.master.AppResources;
import com.bridania.master.LandingActivity;
import com.bridania.master.analytics.Analytics;
import com.bridania.master.camera.CameraActivity;
import com.bridania.master.database.DatabaseManager;
import com.bridania.master.database.appconfig.ApplicationConfiguration;
import com.bridania.master.discover.DiscoverMultiActivity;
import com.bridania.master.discover.DiscoverMultiActivityV3;
import com.bridania.master.general.NothingHereYetActivity;
import com.bridania.master.lineup.LineupTabActivity;
import com.bridania.master.lineup.lineup.LineupActivity;
import com.bridania.master.lineup.schedule.MyScheduleActivity;
import com.bridania.master.lineup.tagging.SecondaryTagActivity;
import com.bridania.master.map.MapTabActivity;
import com.bridania.master.model.Event;
import com.bridania.master.model.EventDao;
import com.bridania.master.model.MapPinCategory;
import com.bridania.master.model.Stage;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelManager;
import com.bridania.master.photobingo.PhotoBingoActivity;
import com.bridania.master.settings.AppSettings;
import com.bridania.master.settings.AppSettings.LineupTab;
import com.bridania.master.settings.AppSettings.SocialTab;
import com.bridania.master.promoter.AppListActivity;
import com.bridania.master.proximity.framework.ProximityFramework;
import com.bridania.master.push.gcm.GCMRegistrationHelper;
import com.bridania.master.radio.RadioActivity;
import com.bridania.master.radio.WatchAndListenTabActivity;
import com.bridania.master.retail.ConfigurableRetailTabActivity;
import com.bridania.master.retail.CustomRetailActivity;
import com.bridania.master.retail.SingleRetailActivity;
import com.bridania.master.settings.SettingsActivity;
import com.bridania.master.social.NewsAndSocialTabActivity;
import com.bridania.master.social.faq.FaqActivity;
import com.bridania.master.soundcloud.SoundcloudActivity;
import com.bridania.master.theme.ThemeUtils;
import com.bridania.master.trivia.TriviaActivity;
import com.bridania.master.util.AppFont;
import com.bridania.master.util.AppUtils;
import com.bridania.master.util.ClassLoaderUtils;
import com.bridania.master.util.CustomTypefaceSpan;
import com.bridania.master.util.TimeUtils;
import com.bridania.master.view.FestButton;
import com.bridania.master.view.TintedDrawable;
import com.bridania.master.weather.WeatherActivity;
import com.bridania.master.web.DualViewWebActivity;
import com.bridania.master.web.WebActivity;

import java.util.Locale;

/**
 * Subclasses must let onCreate run before calling setContentView, the drawer helpers or the
 * onClick handlers, since all of them read drawerLayout or drawerToggle, which stay null until
 * then.
 */
public abstract class BaseActivity extends AnalyticActivity {

    private static final String TAG = BaseActivity.class.getSimpleName();

    /**
     * Event loaded in onCreate when an event id is set; startWithStageInfo reuses it, and loads it
     * itself when it is still null, so a failed load is retried there.
     */
    private Event currentEvent;

    /**
     * Root of base_activity2, found in onCreate and used by every drawer helper and by
     * setContentView to reach content_frame.
     */
    private DrawerLayout drawerLayout;
    /**
     * Ties the left drawer to the action bar home button; onPostCreate, onConfigurationChanged and
     * onOptionsItemSelected forward to it, and setDrawerEnabled switches its indicator.
     */
    private ActionBarDrawerToggle drawerToggle;

    /**
     * Maps each drawer to the absolute gravity, Gravity.LEFT or Gravity.RIGHT, that DrawerLayout
     * uses to pick it, rather than a start or end gravity.
     */
    public enum DrawerSide {
        LEFT(Gravity.LEFT), RIGHT(Gravity.RIGHT);

        int gravity;

        DrawerSide(int gravity) {
            this.gravity = gravity;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Calls the superclass version on purpose: this class's own setContentView puts layouts
        // into content_frame, which exists only once this shell layout is set and drawerLayout has
        // been found.
        super.setContentView(AppResources.LayoutIds.base_activity2);
        drawerLayout = (DrawerLayout) findViewById(AppResources.IdRes.drawer_layout);
        // The shadow is set only for the start-edge drawer.
        drawerLayout.setDrawerShadow(ContextCompat.getDrawable(drawerLayout.getContext(), AppResources.AppDrawables.drawer_shadow), GravityCompat.START);
        // Opening the drawer hides the soft keyboard so it does not stay over the menu.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, AppResources.StringRes.drawer_open, AppResources.StringRes.drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                hideKeyboard(DrawerSide.LEFT);
            }
        };
        drawerLayout.setDrawerListener(drawerToggle);

        String cityName = "";
        String cityDate = "";
        // With a real event id, the header shows that event's city and start date. Otherwise it
        // shows the configuration's festival name and details text.
        if( AppSettings.getInstance().getEventId() != -222L ) {
            // A lookup that throws is printed and treated as no event, which leaves both header
            // strings empty.
            currentEvent = null;
            try {
                 currentEvent = (Event) ModelManager.getInstance().getModel(Model.ModelType.EVENT, AppSettings.getInstance().getEventId(), true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if( currentEvent != null ) {
                cityName = currentEvent.getCityName();
                // The header date is the event's start time formatted by AppUtils.formatDate.
                cityDate = AppUtils.formatDate(currentEvent.getStartTime());
            }
        } else {
            try {
                // With no event id, the header uses the configuration row for the current app id;
                // a SQLiteException leaves both strings empty.
                ApplicationConfiguration appConfig = ApplicationConfiguration.ApplicationConfigurationTable.getByAppId(AppSettings.getInstance().getAppId());
                cityName = appConfig.displayName;
                cityDate = appConfig.details;
            } catch( SQLiteException e ) {
                // no current application. city name and date are blank.
            }
        }

        TextView cityTextView = null;
        // If the id field is absent at runtime, NoSuchFieldError is caught and the city text is
        // not set; a null from findViewById is skipped as well, and the date view below is handled
        // the same way.
        try {
            cityTextView = (TextView) findViewById(AppResources.IdRes.main_menu_city_name_txt);
        } catch( NoSuchFieldError e ) {
        }
        if( cityTextView != null ) {
            cityTextView.setText(cityName);
        }

        TextView cityDateView = null;
        try {
            cityDateView = (TextView) findViewById(AppResources.IdRes.main_menu_date);
        } catch( NoSuchFieldError e ) {
        }
        if( cityDateView != null ) {
            cityDateView.setText(cityDate);
        }

        // Drawers are usable only with the SLIDEIN transition type; for any other type both
        // drawers are locked closed and the home indicator is turned off. onResume repeats this
        // check.
        if(AppSettings.getInstance().getTransitionType() != AppSettings.TransitionType.SLIDEIN) {
            setDrawersEnabled(false);
        }

        ActionBar actionBar = getSupportActionBar();

        // The same primary color drives the action bar background and, darkened, the status bar.
        int primaryColor = ThemeUtils.getPrimaryColor(this);

        if (actionBar != null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(primaryColor));
            // Home-as-up and the home button both follow one setting, and the sponsor logo is set
            // as the action bar icon.
            actionBar.setDisplayHomeAsUpEnabled(AppSettings.getInstance().isActionBarHomeEnabled());

            getSupportActionBar().setHomeButtonEnabled(AppSettings.getInstance().isActionBarHomeEnabled());
            getSupportActionBar().setIcon(AppResources.AppDrawables.nav_sponsor_logo);
        }

        // A status bar color can be set only from Lollipop on. The primary color's HSV value is
        // lowered by 0.25 and clamped at 0: a value of 0.8 becomes 0.55, while 0.1 would give
        // -0.15 and is raised to 0, which is black.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            float[] hsv = new float[3];
            Color.colorToHSV(primaryColor, hsv);

            hsv[2] -= 0.25f;
            hsv[2] = hsv[2] > 0f ? hsv[2] : 0f;

            getWindow().setStatusBarColor(Color.HSVToColor(hsv));
        }

        // Passes the current title back through the overridden setTitle, so the manifest title
        // also gets styleTitle's caps and typeface.
        setTitle(getTitle());

        // Runs on every create of every subclass.
        GCMRegistrationHelper.register(this);

        if(AppSettings.getInstance().isThirdPartyInitEnabled()) {
            org.b.a.a_2.b(this);
        }

        if (AppSettings.getInstance().getBoolean(AppResources.FeatureFlag.AP_PROXIMITY_FRAMEWORK_ENABLED)) {
            ProximityFramework.start();
        }
    }

    public static void reset() {
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // The back arrow is tinted with actionbar_arrow_color using SRC_ATOP, which keeps the
        // arrow's shape and replaces its color.
        Drawable arrow = getResources().getDrawable(AppResources.AppDrawables.ic_action_arrow_back);
        arrow.setColorFilter(getResources().getColor(AppResources.ColorRes.actionbar_arrow_color), PorterDuff.Mode.SRC_ATOP);

        if( getSupportActionBar() != null ) {
            getSupportActionBar().setHomeAsUpIndicator(arrow);
        }

        // Sync the toggle state after onRestoreInstanceState has occurred.
        drawerToggle.syncState();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Locks both drawers again on each resume when the transition type is not SLIDEIN; this
        // step only locks and never unlocks them.
        if(AppSettings.getInstance().getTransitionType() != AppSettings.TransitionType.SLIDEIN) {
            setDrawersEnabled(false);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Runs each time the menu is prepared. The sponsor item is disabled rather than hidden,
        // and every other item with an icon gets that icon wrapped in a TintedDrawable in the
        // theme's icon color.
        int numItems = menu.size();

        for(int itemIndex = 0; itemIndex < numItems; itemIndex++) {
            MenuItem menuItem = menu.getItem(itemIndex);
            int itemId = menuItem.getItemId();

            if(itemId == AppResources.IdRes.sponsor_menu_item) {
                menuItem.setEnabled(false);
            } else {
                Drawable drawable = menuItem.getIcon();
                // The instanceof check keeps an icon that is already wrapped from being wrapped
                // again on a later prepare.
                if(drawable != null && !( drawable instanceof TintedDrawable ) ) {
                    int primaryColor = ThemeUtils.getIconColor(this);
                    menuItem.setIcon(new TintedDrawable(new Drawable[]{drawable}, primaryColor, primaryColor, PorterDuff.Mode.SRC_ATOP));
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Keeps the toggle's indicator in step with the new configuration.
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public void setTitle(int stringResId) {
        // Both setTitle overloads route through styleTitle, so any title set by a subclass is
        // styled the same way.
        super.setTitle(styleTitle(getString(stringResId)));
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(styleTitle(title));
    }

    /**
     * Returns null for null. Reads allCaps (default false) and typeface (default -1) from the
     * actionBarTitleTextStyle style, upper-cases the text in the default locale when allCaps is
     * set, then spans the whole text with the AppFont for that typeface id whenever AppFont.fromId
     * returns one.
     */
    private CharSequence styleTitle(CharSequence title) {
        if( title == null ) {
            return null;
        }

        boolean allCaps = false;
        int typefaceId = -1;

        int[] attrs = {
                AppResources.AppAttrs.allCaps,
                AppResources.AppAttrs.typeface
        };
        // The TypedArray indices 0 and 1 follow the order of attrs, so any change to that array
        // must also change both reads.
        TypedArray ta = obtainStyledAttributes(AppResources.AppStyles.actionBarTitleTextStyle, attrs);
        allCaps = ta.getBoolean(0, false);
        typefaceId = ta.getInt(1, -1);
        ta.recycle();

        if( allCaps ) {
            title = title.toString().toUpperCase(Locale.getDefault());
        }

        // The typeface span is skipped only when the model starts with LG or equals VS870 4G and
        // the device also runs Jelly Bean (API 16); an LG model on API 17, for example, still gets
        // the span.
        boolean isDeviceLG = Build.MODEL.startsWith("LG") || "VS870 4G".equals(Build.MODEL);

        if(!isDeviceLG || Build.VERSION.SDK_INT != Build.VERSION_CODES.JELLY_BEAN) {
            AppFont typeface = AppFont.fromId(typefaceId);
            if( typeface != null ) {
                // The span covers the whole length with exclusive bounds, so every character gets
                // the typeface.
                SpannableString customTypefaceTitle = new SpannableString(title);
                customTypefaceTitle.setSpan(new CustomTypefaceSpan(this, typeface), 0, customTypefaceTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                title = customTypefaceTitle;
            }
        }

        return title;
    }

    @Override
    public void setContentView(int layoutResID) {
        // Each overload replaces whatever content_frame held, so a second setContentView call
        // leaves only the second layout. drawerLayout must already be set by onCreate; an earlier
        // call fails with a NullPointerException.
        FrameLayout contentFrame = (FrameLayout) drawerLayout.findViewById(AppResources.IdRes.content_frame);
        contentFrame.removeAllViews();
        // Inflating with contentFrame as root attaches the layout to it and gives the layout that
        // frame's layout params.
        LayoutInflater.from(this).inflate(layoutResID, contentFrame);
    }

    @Override
    public void setContentView(View view) {
        FrameLayout contentFrame = (FrameLayout) drawerLayout.findViewById(AppResources.IdRes.content_frame);
        contentFrame.removeAllViews();
        contentFrame.addView(view);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        FrameLayout contentFrame = (FrameLayout) drawerLayout.findViewById(AppResources.IdRes.content_frame);
        contentFrame.removeAllViews();
        contentFrame.addView(view, params);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle handles home while its indicator is enabled: it closes the start drawer if it
        // is visible and not locked open, otherwise opens it unless it is locked closed.
        boolean handled = drawerToggle.onOptionsItemSelected(item);

        if( !handled ) {
            // When the toggle does not handle the item, home finishes this activity instead of
            // opening the drawer; this is the path taken while the drawer indicator is disabled,
            // as it is with non-SLIDEIN transitions.
            if( item.getItemId() == android.R.id.home ) {
                finish();
                return true;
            } else {
                return super.onOptionsItemSelected(item);
            }
        }

        return handled;
    }

    /**
     * Hides the soft keyboard for whichever view holds focus; with nothing focused, it does
     * nothing.
     */
    public void hideKeyboard(DrawerSide side) {
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public final void openDrawer(DrawerSide side) {
        drawerLayout.openDrawer(side.gravity);
    }

    public final void closeDrawer(DrawerSide side) {
        drawerLayout.closeDrawer(side.gravity);
    }

    /**
     * Returns the drawer's new state: true when this call opened it, false when this call closed
     * it.
     */
    public final boolean toggleDrawer(DrawerSide side) {
        boolean open;
        if( isDrawerOpen(side) ) {
            closeDrawer(side);
            open = false;
        } else {
            openDrawer(side);
            open = true;
        }
        return open;
    }

    public final void closeDrawers() {
        drawerLayout.closeDrawers();
    }

    public final boolean isDrawerOpen(DrawerSide side) {
        return drawerLayout.isDrawerOpen(side.gravity);
    }

    @Override
    public void startActivity(Intent intent) {
        // Every start from this activity passes here, including all the onClick handlers below.
        // The intent is changed in place to carry this activity's simple class name under a fixed
        // extra key, the drawers close, and overridePendingTransition(0,0) right after the start
        // turns off the transition animation.
        intent.putExtra("StartingActivityTag-RandomGibberish-764572", getClass().getSimpleName());
        closeDrawers();
        super.startActivity(intent);
        overridePendingTransition(0,0);
    }

    /**
     * Builds an explicit intent for the class and starts it through the startActivity override
     * above.
     */
    public final void launchActivity(Context context, Class<?> activity) {
        Intent launchIntent = new Intent(context, activity);
        closeDrawers();
        startActivity(launchIntent);
        overridePendingTransition(0,0);
    }

    /**
     * Same path as launchActivity, but for an intent that the caller has already built with its
     * extras.
     */
    private void launchIntent(Intent launchIntent) {
        closeDrawers();
        startActivity(launchIntent);
        overridePendingTransition(0,0);
    }

    /**
     * Inverse of setDrawersEnabled: passing true locks both drawers closed.
     */
    public final void setDrawersLocked(boolean locked) {
        setDrawersEnabled(!locked);
    }

    /**
     * Applies to both sides and always updates the home indicator, which only the LEFT call can
     * change.
     */
    public final void setDrawersEnabled(boolean enabled) {
        setDrawerEnabled(enabled, false, DrawerSide.LEFT);
        setDrawerEnabled(enabled, false, DrawerSide.RIGHT);
    }

    /**
     * Enabling unlocks the drawer and disabling locks it closed, so a locked drawer cannot be
     * swiped open. Only the LEFT drawer drives the toggle's indicator, and only when
     * skipToggleIndicator is false; setDrawerEnabled(false, true, LEFT), for example, locks the
     * left drawer but leaves the indicator as it was.
     */
    public final void setDrawerEnabled(boolean enabled, boolean skipToggleIndicator, DrawerSide side) {
        if( enabled ) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, side.gravity);
            if(side.gravity == Gravity.LEFT && !skipToggleIndicator) {
                drawerToggle.setDrawerIndicatorEnabled(true);
            }
        } else {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, side.gravity);
            if(side.gravity == Gravity.LEFT && !skipToggleIndicator) {
                drawerToggle.setDrawerIndicatorEnabled(false);
            }
        }
    }

    public void onClickMyTickets (View view) {

        // The target class is loaded through ClassLoaderUtils, and nothing starts when it cannot
        // be loaded; several handlers below follow the same pattern.
        Class<?> ticketsActivity = ClassLoaderUtils.loadClass(BaseActivity.this, ClassLoaderUtils.ActivityTarget.EvertbriteActivity);
        if(ticketsActivity != null)  {
            startActivity(new Intent(BaseActivity.this, ticketsActivity));
        }
    }

    public void onClickMap (View view) {
        // The map activity's class name comes from the launch_map_tab_activity string resource.
        // The view's tag, if any, becomes the initial_tab extra, though startWithStageInfo may
        // replace it.
        Intent mapIntent = new Intent(this, ClassLoaderUtils.loadClassByName(view.getContext(), view.getContext().getString(AppResources.StringRes.launch_map_tab_activity)));
        mapIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        if(view.getTag() != null){
            mapIntent.putExtra("initial_tab", view.getTag().toString());
        }

        startWithStageInfo(mapIntent);
    }

    /**
     * Inside MapTabActivity only the drawers close; anywhere else the map starts with hide_spinner
     * set, through startWithStageInfo.
     */
    public void onClickMapHideSpinner (View view) {
        Intent mapIntent = new Intent(this, MapTabActivity.class);
        if (this instanceof MapTabActivity) {
            closeDrawers();
        } else {
            mapIntent.putExtra("hide_spinner", true);
            startWithStageInfo(mapIntent);
        }
    }

    public void onClickCloseMenu (View view) {closeDrawers();}

    /**
     * When an event id is set and its stage has both a non-zero latitude and a non-zero longitude,
     * adds that stage as ModelType and ModelId and overwrites initial_tab with profest; the intent
     * is then started in every case. A stage at latitude 0 and longitude 12, for example, adds
     * nothing, so any initial_tab from the tag stays.
     */
    private void startWithStageInfo(Intent intent){
        if(AppSettings.getInstance().getEventId() != -222L ) {
            // Loads the event into the shared field when onCreate did not; a failed load is
            // printed and leaves the field null.
            if(currentEvent == null) {
                try {
                    currentEvent = (Event) ModelManager.getInstance().getModel(Model.ModelType.EVENT, AppSettings.getInstance().getEventId(), true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if( currentEvent != null ) {
                Stage stage = null;
                try {
                    stage = (Stage) ModelManager.getInstance().getModel(Model.ModelType.STAGE, currentEvent.getStageId(), true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if(stage != null && stage.latitude != 0 && stage.longitude != 0 ){
                    intent.putExtra("ModelType", "Stage");
                    intent.putExtra("ModelId", stage.getId());
                    intent.putExtra("initial_tab", "profest");
                }
            }
        }
        startActivity(intent);
    }

    public void onClickMapV2 (View view) {
        if (this instanceof MapTabActivity) {
            closeDrawers();
        }  else {
            startActivity(new Intent(this, MapTabActivity.class));
        }
    }

    public void onClickLineup (View view) {
        // A missing tag gives the filter id -3, and a present tag must parse as a long or
        // Long.valueOf throws NumberFormatException. With tag 12 inside a LineupTabActivity whose
        // filter id is 12, only the drawers close; with any other filter or activity, a lineup
        // filtered to 12 starts. With no tag, the unfiltered lineup starts unless the current
        // LineupTabActivity's filter id is -3.
        String lineupIdString = (String)view.getTag();
        long lineupId = lineupIdString!=null ? Long.valueOf(lineupIdString) : -3;
        if (this instanceof LineupTabActivity && lineupId == ((LineupTabActivity)this).getFilterId()) {
            closeDrawers();
        } else if (lineupIdString!=null) {
            startActivity(LineupTabActivity.createIntentWithFilter(this, lineupId));
        } else {
            launchIntent(LineupTabActivity.createIntent(this));
        }
    }

    public void onClickSingleLineup (View view) {
        if ( this instanceof LineupActivity) {
            closeDrawers();
        } else {
            launchActivity(this, LineupActivity.class);
        }
    }

    public void onClickLineupNoFilter(View view) {
        // Any LineupTabActivity counts as already there, whatever its filter. Otherwise the tab
        // screen starts with its filter spinner hidden, and a tag, when present, is parsed into
        // the lineup_filter_id long.
        if (this instanceof LineupTabActivity) {
            closeDrawers();
        } else {
            Intent tabIntent = new Intent(this, LineupTabActivity.class);
            tabIntent.putExtra("hide_filter_spinner", true);
            if(view.getTag() != null){
                tabIntent.putExtra("lineup_filter_id", Long.valueOf(view.getTag().toString()));
            }
            launchIntent(tabIntent);
        }
    }

    /**
     * Starts the lineup without checking whether this activity already shows it.
     */
    public void onClickLineupNoStateChecking(View view) {
        launchIntent(LineupTabActivity.createIntent(this));
    }

    public void onClickMySchedule (View view) {
        if (this instanceof MyScheduleActivity) {
            closeDrawers();
        } else {
            startActivity(MyScheduleActivity.createIntent(this));
        }
    }

    public void onClickLineupTab (View view) {
        // Already inside the tab activity, the tab is switched through the static setCurrentTab
        // instead of a new start; onClickMyScheduleTab does the same for MY_SCHEDULE.
        if (this instanceof LineupTabActivity) {
            closeDrawers();
            LineupTabActivity.setCurrentTab(LineupTab.LINEUP);
        } else {
            startActivity(LineupTabActivity.createIntentForTab(this, LineupTab.LINEUP));
        }
    }

    public void onClickMyScheduleTab (View view) {
        if (this instanceof LineupTabActivity) {
            closeDrawers();
            LineupTabActivity.setCurrentTab(LineupTab.MY_SCHEDULE);
        } else {
            startActivity(LineupTabActivity.createIntentForTab(this, LineupTab.MY_SCHEDULE));
        }
    }

    public void onClickArtists (View view) {
        if ( this instanceof LineupActivity) {
            closeDrawers();
        } else {
            launchActivity(this, LineupActivity.class);
        }
    }

    public void onClickFood (View view) {
        if ( this instanceof ConfigurableRetailTabActivity) {
            closeDrawers();
        } else {
            // When no map pin categories exist, NothingHereYetActivity opens instead of the retail
            // tabs; the other retail handlers below make the same check. The view's tag, possibly
            // null, is passed as EXTRA_TAG.
            if(MapPinCategory.Companion.getAll().size() <= 0) {
                launchIntent(new Intent(this, NothingHereYetActivity.class));
            } else {
                Intent startMapTabActivity = ConfigurableRetailTabActivity.newIntent(this).putExtra(ConfigurableRetailTabActivity.EXTRA_TAG, (String) view.getTag());
                startActivity(startMapTabActivity);
            }
        }
    }

    public void onClickSingleRetail (View view) {
        if ( this instanceof SingleRetailActivity) {
            closeDrawers();
        } else {
            if(MapPinCategory.Companion.getAll().size() <= 0) {
                launchIntent(new Intent(this, NothingHereYetActivity.class));
            } else {
                Intent startRetailTabActivity = new Intent(this, SingleRetailActivity.class);
                // The tag must be a numeric string, since it is passed on as a Long id.
                startRetailTabActivity.putExtra(SingleRetailActivity.EXTRA_ID,(Long.valueOf(view.getTag().toString())));
                startActivity(startRetailTabActivity);
            }
        }
    }

    public void onClickMultipleRetail (View view) {
        if ( this instanceof CustomRetailActivity) {
            closeDrawers();
        } else {
            if(MapPinCategory.Companion.getAll().size() <= 0) {
                launchIntent(new Intent(this, NothingHereYetActivity.class));
            } else {
                // The view must be a FestButton, because its text becomes the screen title; the
                // tag is passed as a string next to it.
                String title = ((FestButton)view).getText().toString();
                launchIntent(CustomRetailActivity.newIntent(this, view.getTag().toString(),title));
            }
        }
    }

    public void onClickSelectTab (View view) {
        if ( this instanceof ConfigurableRetailTabActivity) {
            closeDrawers();
        } else {
            if(MapPinCategory.Companion.getAll().size() <= 0) {
                launchIntent(new Intent(this, NothingHereYetActivity.class));
            } else {
                Intent startRetailTabActivity;
                String tag = (String)view.getTag();
                if (tag ==null) {
                    startRetailTabActivity = ConfigurableRetailTabActivity.newIntent(this).putExtra(ConfigurableRetailTabActivity.EXTRA_TAG, tag);
                } else {
                    // A tag is parsed as an int id, EventDao maps it to a position, and the tab
                    // opened is that position minus one, so a position of 3 opens index 2. A null
                    // tag opens the screen with no position and a null EXTRA_TAG.
                    int viewButtonTag = Integer.parseInt(view.getTag().toString());
                    int pos = EventDao.getPositionById(DatabaseManager.getAppDatabase(),viewButtonTag);
                    startRetailTabActivity = ConfigurableRetailTabActivity.newIntentForPosition(this,pos-1).putExtra(ConfigurableRetailTabActivity.EXTRA_TAG, tag);
                }
                startActivity(startRetailTabActivity);
            }
        }
    }

    public void onClickConfigRetail (View view) {
        if ( this instanceof ConfigurableRetailTabActivity) {
            closeDrawers();
        } else {
            // Unlike the retail handlers above, this one skips the map pin category check.
            Intent startMapTabActivity = ConfigurableRetailTabActivity.newIntent(this);
            startActivity(startMapTabActivity);
        }
    }

    public void onClickNews (View view) {
        launchIntent(NewsAndSocialTabActivity.newIntent(this));
    }

    public void onClickFaq (View view) {
        Intent intent;
        // With no FAQs in the database, NothingHereYetActivity opens instead, titled with the FAQ
        // string and with its menu disabled.
        if (EventDao.getFaqs(DatabaseManager.getAppDatabase()).size() > 0) {
            intent = new Intent(this, FaqActivity.class);
        } else {
            intent = new Intent(this, NothingHereYetActivity.class);
            intent.putExtra("nothing_title", getString(AppResources.StringRes.AP_SOCIAL_TITLE_FAQ));
            intent.putExtra("nothing_disable_menu", true);
        }
        launchIntent(intent);
    }

    public void onClickSocial (View view) {
        launchIntent(NewsAndSocialTabActivity.newIntentForTab(this, SocialTab.SOCIAL));
    }

    public void onClickTrivia(View v) {
        startActivity(TriviaActivity.createIntent(this));
    }

    public void onClickGroupMe(View v) {
        final Class<?> groupMeActivity = ClassLoaderUtils.loadClass(BaseActivity.this, ClassLoaderUtils.ActivityTarget.GroupMeActivity);
        if (groupMeActivity != null) {
            startActivity(new Intent(BaseActivity.this, groupMeActivity));
        }
    }

    public void onClickWatchAndListen (View view) {
        long radioStartTime = AppSettings.getInstance().getRadioStartTime();
        // With a radio start time of -1, the radio always counts as available; for any other
        // value, availability depends on TimeUtils.compareTimes applied to -222L and that start
        // time. When the radio is unavailable, only an OK dialog is shown.
        boolean isRadioUnavailable = radioStartTime != -1L && TimeUtils.compareTimes(-222L, TimeUtils.ComparisonOp.LESS, radioStartTime);
        if(isRadioUnavailable) {
            AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this);
            builder.setMessage(getString(AppResources.StringRes.radio_unavailable));
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int whichButton) {
                    dialogInterface.dismiss();
                }
            }).show();
        } else {
            startActivity(new Intent(BaseActivity.this, WatchAndListenTabActivity.class));
        }
    }

    public void onClickRadio (View view) {
        long radioStartTime = AppSettings.getInstance().getRadioStartTime();
        // Same availability check as onClickWatchAndListen. When the radio is available, the radio
        // type picks the target: TUNEIN, SLACKER and SPOTIFY_AND_DEFAULT each have their own
        // screen, and any other type opens SoundcloudActivity for the configured user name.
        boolean isRadioUnavailable = radioStartTime != -1L && TimeUtils.compareTimes(-222L, TimeUtils.ComparisonOp.LESS, radioStartTime);

        Intent intent;
        if(isRadioUnavailable) {
            AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this);
            builder.setMessage(getString(AppResources.StringRes.radio_unavailable));
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int whichButton) {
                    dialogInterface.dismiss();
                }
            }).show();
        } else if (AppSettings.getInstance().getRadioType() == AppSettings.RadioType.TUNEIN) {
            intent = new Intent(this, RadioActivity.class);
            startActivity(intent);
        }  else if(AppSettings.getInstance().getRadioType() == AppSettings.RadioType.SLACKER) {
            Class<?> slackerActivity = ClassLoaderUtils.loadClass(BaseActivity.this, ClassLoaderUtils.ActivityTarget.SlackerActivity);
            if (slackerActivity != null)  {
                startActivity(new Intent(BaseActivity.this, slackerActivity));
            }
        } else if(AppSettings.getInstance().getRadioType() == AppSettings.RadioType.SPOTIFY_AND_DEFAULT) {
            Class<?> actualActivity = ClassLoaderUtils.loadClass(BaseActivity.this, ClassLoaderUtils.ActivityTarget.SpotifyPlusDefaultRadioTabActivity);
            intent = new Intent(BaseActivity.this, actualActivity);
            startActivity(intent);

        } else {
            intent = SoundcloudActivity.createIntent(this, AppSettings.getInstance().getString(AppResources.StringRes.AP_SOUNDCLOUD_USERNAME));
            startActivity(intent);
        }

    }

    public void onClickTickets (View view) {
        // The tickets URL comes from AppSettings and the title from the tickets_title string.
        startActivity(WebActivity.createIntent(this, AppSettings.getInstance().getTicketsUrl(), getString(AppResources.StringRes.tickets_title)));
    }

    public void onClickVideo (View view) {
        // Two web views, each filled from a URL and title pair stored in AppSettings.
        Intent videoIntent = new Intent(this, DualViewWebActivity.class);
        videoIntent.putExtra(DualViewWebActivity.EXTRA_URL_1, AppSettings.getInstance().getString(AppResources.StringRes.AP_USTREAM_URL));
        videoIntent.putExtra(DualViewWebActivity.EXTRA_URL_2, AppSettings.getInstance().getString(AppResources.StringRes.AP_YOUTUBE_URL));
        videoIntent.putExtra(DualViewWebActivity.EXTRA_TITLE_1, AppSettings.getInstance().getString(AppResources.StringRes.AP_USTREAM_TITLE));
        videoIntent.putExtra(DualViewWebActivity.EXTRA_TITLE_2, AppSettings.getInstance().getString(AppResources.StringRes.AP_YOUTUBE_TITLE));
        launchIntent(videoIntent);
        // The target tracks itself under its class name (AnalyticActivity); this also names the
        // video use of that screen.
        String nameId = getResources().getString(AppResources.StringRes.analytics_screen_video);
        Analytics.trackScreen(this, nameId);
    }

    public void onClickCamera (View view) {
        if ( this instanceof CameraActivity) {
            closeDrawers();
        } else {
            launchIntent(CameraActivity.newIntent(this));
        }
    }

    public void onClickPhotoBingo(View v) {
        launchActivity(this, PhotoBingoActivity.class);
    }

    public void onClickSettings (View view) {
        if ( this instanceof SettingsActivity) {
            closeDrawers();
        } else {
            startActivity(SettingsActivity.createIntent(this));
        }
    }
    public void onClickLanding (View view) {
        launchActivity(this, LandingActivity.class);
    }


    public void onClickPOIExplore (View view) {
        Class<?> activity = ClassLoaderUtils.loadClass(BaseActivity.this, ClassLoaderUtils.ActivityTarget.PoiExploreActivity);
        if (activity != null) {
            launchIntent(new Intent(BaseActivity.this, activity));
        }
    }

    public void onClickWeather(View v) {
        // The weather URL travels as the webview_url extra.
        startActivity(new Intent(BaseActivity.this, WeatherActivity.class).putExtra("webview_url", AppSettings.getInstance().getString(AppResources.StringRes.AP_WEATHER_URL)));
    }

    public void onClickDiscover (View view) {
        // Either discover version counts as already there. Otherwise the GP_V3_DISCOVER_ENABLED
        // flag picks which version ActivityRouter resolves.
        if( this instanceof DiscoverMultiActivity ) {
            closeDrawers();
        } else if ( this instanceof DiscoverMultiActivityV3) {
            closeDrawers();
        } else {
            final Intent intent;
            if (AppSettings.getInstance().getBoolean(AppResources.FeatureFlag.GP_V3_DISCOVER_ENABLED)) {
                intent = new Intent(this, ActivityRouter.getDiscoverV3Activity(BaseActivity.this));
            } else {
                intent = new Intent(this, ActivityRouter.getDiscoverActivity(BaseActivity.this));
            }
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);



        }
    }

    public void onClickEventLocation (View view) {
        launchIntent(new Intent(this, AppListActivity.class));
    }

    public void onClickTourList(View v) {
        // The target class comes from ClassLoaderUtils and is passed straight to launchActivity,
        // as in onClickPartners.
        launchActivity(BaseActivity.this, ClassLoaderUtils.loadClass(BaseActivity.this, ClassLoaderUtils.ActivityTarget.EventsActivity));
    }

    public void onClickPartners(View v) {
        launchActivity(BaseActivity.this, ClassLoaderUtils.loadClass(BaseActivity.this, ClassLoaderUtils.ActivityTarget.PartnersActivity));
    }

    /**
     * The tag is a root tag's id; its child tags are listed, each opening the events it tags.
     */
    public void onClickTags(View view) {
        startActivity(SecondaryTagActivity.createIntent(this, Long.valueOf((String) view.getTag())));
    }

    public void onClickTourLineup(View v) {
        final Class<?> lineupActivity = ClassLoaderUtils.loadClass(BaseActivity.this, ClassLoaderUtils.ActivityTarget.TourCoreLineupActivity);
        if (lineupActivity != null) {
            startActivity(new Intent(BaseActivity.this, lineupActivity));
        }
    }

    public void onClickJamNation(View v) {
        final Class<?> webViewTabActivity = ClassLoaderUtils.loadClass(BaseActivity.this, ClassLoaderUtils.ActivityTarget.TourWebViewTabActivity);
        if (webViewTabActivity != null) {
            startActivity(new Intent(BaseActivity.this, webViewTabActivity));
        }
    }

    public void onClickUber(View v) {
        // Opens the installed app with that package name through AppUtils.launchPackage.
        AppUtils.launchPackage(BaseActivity.this, "com.ubercab");
    }

    public void onClickClass(View view) {
        // The tag may carry a prefix before its first "com.": that prefix goes out as
        // default_extra and the rest is loaded as the class name. For example,
        // Mainscom.app.MapActivity sends Mains and loads com.app.MapActivity, while a tag that
        // starts with com. sends no extra.
        String path = (String)view.getTag();

        Intent intent = new Intent();
        if (path != null && !"".equalsIgnoreCase(path) && path.contains("com.") && path.indexOf("com.") > 0) {
            int comIndex = path.indexOf("com.");
            String extra = path.substring(0, comIndex);
            path = path.substring(comIndex);
            String.format("Passing a default extra: %s", extra);
            intent.putExtra("default_extra", extra);
        }

        // A tag that names no loadable class throws IllegalArgumentException. When this activity
        // is that class or a subclass of it, only the drawers close.
        Class<?> activity = ClassLoaderUtils.loadClassByName(this, path);

        if(activity == null) {
            throw new IllegalArgumentException("onClickClass view must have the tag defined correctly with a class path");
        } else if ( activity.isAssignableFrom(getClass()) ) {
            closeDrawers();
        } else {
            intent.setClass(this, activity);
            startActivity(intent);
        }
    }

    public void onClickWeb(View view) {
        String tempTag = (String)view.getTag();
        // The tag holds a title followed by a URL, split at the first "http": Site Map followed
        // directly by an http URL gives the title Site Map and a URL starting at http. A null tag,
        // an empty tag, or a tag with no http opens NothingHereYetActivity instead.
        if(tempTag != null && !"".equalsIgnoreCase(tempTag) && tempTag.contains("http")){
            int find = tempTag.indexOf("http");
            String title = tempTag.substring(0,find);
            String webViewurl = tempTag.substring(find);
            if( TextUtils.isEmpty(webViewurl)){
                throw new IllegalArgumentException("onClickWeb view must have the tag defined correctly as 'titleurl'");
            }

            Intent intent = new Intent(this, WebActivity.class);
            intent.putExtra("title_string", title);
            intent.putExtra("webview_url", webViewurl);
            startActivity(intent);

        } else {
            onClickNothingHereYet(view);
        }
    }

    public void onClickExternalWeb(View view) {
        String tempTag = (String)view.getTag();
        // Keeps only the part from the first "http" on, dropping any title, and hands it to
        // whatever app handles ACTION_VIEW for that URI; tags without http open
        // NothingHereYetActivity.
        if(tempTag != null && !"".equalsIgnoreCase(tempTag) && tempTag.contains("http")){
            int find = tempTag.indexOf("http");
            String webViewurl = tempTag.substring(find);
            if( TextUtils.isEmpty(webViewurl)){
                throw new IllegalArgumentException("onClickWeb view must have the tag defined correctly as 'titleurl'");
            }

            Intent viewIntent = new Intent("android.intent.action.VIEW", Uri.parse(webViewurl));
            startActivity(viewIntent);
        } else {
            onClickNothingHereYet(view);
        }
    }

    public void onClickWebWithZoom(View view) {
        String tempTag = (String) view.getTag();
        // Same split as onClickWeb, but the title must not be empty: a tag that begins with http
        // gives an empty title and throws IllegalArgumentException. The intent also carries
        // show_zoom set to true.
        if (tempTag != null && !"".equalsIgnoreCase(tempTag) && tempTag.contains("http")) {
            int find = tempTag.indexOf("http");
            String title = tempTag.substring(0, find);
            String webViewurl = tempTag.substring(find);
            if (TextUtils.isEmpty(title) || TextUtils.isEmpty(webViewurl)) {
                throw new IllegalArgumentException("onClickWeb view must have the tag defined correctly as 'titleurl'");
            }

            Intent intent = new Intent(this, WebActivity.class);
            intent.putExtra("title_string", title);
            intent.putExtra("webview_url", webViewurl);
            intent.putExtra("show_zoom", true);
            startActivity(intent);

        } else {
            onClickNothingHereYet(view);
        }
    }

    public void onClickLaunchBrowser(View view) {
        String tempTag = (String)view.getTag();
        // Unlike the handlers above, the whole tag is parsed as the URI, with no title split and
        // no NothingHereYetActivity fallback.
        Intent launchBrowser = new Intent("android.intent.action.VIEW", Uri.parse(tempTag));
        startActivity(launchBrowser);
    }


    public void onClickDualWeb (View view) {
        Intent videoIntent = new Intent(this, DualViewWebActivity.class);
        // Fills the dual web screen from the AP_WEB URL and title settings instead of the video
        // settings that onClickVideo uses.
        videoIntent.putExtra(DualViewWebActivity.EXTRA_URL_1, AppSettings.getInstance().getString(AppResources.StringRes.AP_WEB_URL1));
        videoIntent.putExtra(DualViewWebActivity.EXTRA_TITLE_1, AppSettings.getInstance().getString(AppResources.StringRes.AP_WEB_TITLE1));
        videoIntent.putExtra(DualViewWebActivity.EXTRA_URL_2, AppSettings.getInstance().getString(AppResources.StringRes.AP_WEB_URL2));
        videoIntent.putExtra(DualViewWebActivity.EXTRA_TITLE_2, AppSettings.getInstance().getString(AppResources.StringRes.AP_WEB_TITLE2));

        launchIntent(videoIntent);
    }

    public void onClickNothingHereYet (View view) {
        // Shared fallback for the web handlers when a tag has no http.
        launchIntent(new Intent(this, NothingHereYetActivity.class));
    }

}
