/*
 * Builds the map screen. onCreate inflates a right-hand pin drawer, then setupMaps turns every
 * stored MapConfiguration into a tab whose fragment class depends on the configuration's map type.
 * With more than one tab, a tab selector is shown and the first tab is picked from the default map
 * id, the "initial_tab" extra or "propark". With one tab, its fragment is added straight into
 * content_frame. setupMaps also sets pinMenuEnabled and proFestShown, which onCreateOptionsMenu
 * reads to decide whether to inflate the pin menu. The activity also serves as host for its map
 * fragments: it hands out the pin drawer, opens the parking list and traffic page, and draws path
 * polylines.
 */
package com.bridania.master.map;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.LinearLayout;

import com.bridania.master.ActivityRouter;
import com.bridania.master.AppResources;
import com.bridania.master.tabs.TabModel;
import com.bridania.master.analytics.Analytics;
import com.bridania.master.base.BaseTabActivity;
import com.bridania.master.tabs.TabSpec;
import com.bridania.master.settings.AppSettings;
import com.bridania.master.map.basic.BasicMapFragment;
import com.bridania.master.map.pro.ProRootMapFragment;
import com.bridania.master.map.pro.SingleConfigProMapFragment;
import com.bridania.master.map.pro.category.ProCategoryMapFragment;
import com.bridania.master.map.pro.fest.ProFestMapFragment;
import com.bridania.master.map.pro.location.ProLocationMapFragment;
import com.bridania.master.map.pro.parking.ProParkingMapFragment;
import com.bridania.master.map.pro.parking.detail.ParkingListActivity;
import com.bridania.master.map.pro.path.ProPathMapFragment;
import com.bridania.master.map.pro.roadtrip.ProRoadtripMapFragment;
import com.bridania.master.util.AppUtils;
import com.bridania.master.util.BundleUtils;
import com.bridania.master.web.WebActivity;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class MapTabActivity extends BaseTabActivity implements BasicMapFragment.MapHost, ProRootMapFragment.LocationTabFragment, ProParkingMapFragment.ParkingActions, ProPathMapFragment.PathDrawer {
    /**
     * Reset to true at the start of setupMaps and set to false as soon as any pro map tab is
     * added. onCreateOptionsMenu inflates the pin menu only while it is false, so a list holding
     * only SimpleFest configurations leaves it true and no pin menu item appears.
     */
    public boolean pinMenuEnabled;
    /**
     * Set only in the single-map path of setupMaps, when the lone fragment is a
     * ProFestMapFragment. It lets onCreateOptionsMenu show the pin menu when no tab is current.
     */
    protected boolean proFestShown;
    /**
     * The right drawer content inflated in onCreate. PinMapTab.onDetach reads it through
     * getPinDrawer, so it has to exist before any tab is set up.
     */
    protected View pinDrawerView;
    /**
     * Every configuration from MapConfiguration.store, reloaded on each setupMaps call, including
     * types that produce no tab.
     */
    protected List<MapConfiguration> configurations;

    /**
     * Tab spec for map fragments that empties the shared pin drawer's type list whenever its
     * fragment is detached.
     */
    public final class PinMapTab<T extends Fragment> extends TabSpec<T> {
        /**
         * Passes a prebuilt fragment instance through to TabSpec together with its class and
         * argument bundle.
         */
        public PinMapTab(Activity activity, String tabTitle, Class<?> clss, Fragment obj, Bundle extras) {
            super(activity, tabTitle, (Class<T>) clss, obj, extras);
        }

        /**
         * Used where no instance exists yet, as for the ProFest tab whose class comes from
         * ActivityRouter.
         */
        public PinMapTab(Activity activity, String tabTitle, Class<?> clss, Bundle extras) {
            this(activity, tabTitle, clss, null, extras);
        }

        /**
         * Clearing the leaving map's pin type views before the base detach keeps the shared holder
         * from still showing them under the next map.
         */
        @Override
        public final void onDetach(FragmentTransaction fragmentTransaction) {
            // Clear the pin types from the pin drawer
            LinearLayout proCategorySpinner = ((LinearLayout) getPinDrawer().findViewById(AppResources.IdRes.pin_types_holder));
            // The holder may be missing from the inflated drawer layout, so a null lookup is
            // skipped.
            if(proCategorySpinner != null) {
                proCategorySpinner.removeAllViews();
            }

            super.onDetach(fragmentTransaction);
        }
    }

    @Override
    public void onCreate( final Bundle b )
    {
        super.onCreate( b );

        // Create the drawer
        final int layoutId = AppResources.LayoutIds.map_pin_caddy_slide_over;

        // The drawer is half the screen width and full height; a 1080 px wide screen gives a 540
        // px drawer.
        final int w = AppUtils.getScreenWidth( this );
        DrawerLayout.LayoutParams params = new DrawerLayout.LayoutParams( w / 2, ViewGroup.LayoutParams.MATCH_PARENT );

        final ViewStub stub = (ViewStub) findViewById( AppResources.IdRes.drawer_right_stub );
        // A ViewStub leaves the view hierarchy once inflated, so finding none means the drawer was
        // already inflated.
        if ( stub == null ) {
            throw new IllegalStateException( "The right drawer view has already been set." );
        }
        params.gravity = Gravity.RIGHT;

        stub.setLayoutResource( layoutId );
        stub.setLayoutParams( params );
        pinDrawerView = stub.inflate();

        setDrawerEnabled( false, true, DrawerSide.RIGHT );

        // The "disable_main_menu" extra also turns off the left drawer here and, in
        // onCreateOptionsMenu, suppresses the pin menu.
        final boolean disableMainMenu = getIntent().getBooleanExtra( "disable_main_menu", false );
        if ( disableMainMenu ) {
            setDrawerEnabled( false, false, DrawerSide.LEFT );
        }

        // Runs after pinDrawerView is set, because the tabs it creates use the drawer.
        setupMaps(b);

        // Only on a fresh start, the options menu is rebuilt so it reflects the pinMenuEnabled and
        // proFestShown values that setupMaps has just set.
        if ( b == null ) {
            supportInvalidateOptionsMenu();
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        new StringBuilder("Significant Event occurred from class: ").append(getClass().getSimpleName());
        org.b.a.a_2.a(this,  AppSettings.getInstance().getLong( AppResources.StringIds.GP_APP_RATING_VIEW_MAP_EVENT_WEIGHT) );
        // Records the "Map" screen on every resume, including returns from other activities.
        Analytics.trackScreen(this, "Map");
    }

    /** A picked map pin suggestion (searchable_mpssp) carries the pin id as its data. */
    @Override
    protected void onNewIntent( final Intent intent ) {
        super.onNewIntent( intent );
        // The visible map is whatever fragment currently occupies content_frame.
        final Fragment map = getSupportFragmentManager().findFragmentById( AppResources.IdRes.content_frame );
        // Only a single-config pro map can jump to a pin; other fragments, and intents without
        // data, are ignored. The data string is parsed as a long id.
        if ( intent.getData() != null && map instanceof SingleConfigProMapFragment ) {
            ( (SingleConfigProMapFragment) map ).showPin( Long.valueOf( intent.getDataString() ) );
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        View rightButton = findViewById(AppResources.IdRes.base_navigation_right_button);

        // The layout may lack the right navigation button; when present, it toggles the pin
        // drawer, and the listener is attached again on each start.
        if (rightButton != null) {
            rightButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    toggleDrawer(DrawerSide.RIGHT);
                }
            });
        }
    }

    @Override
    public final void hideKeyboard( final DrawerSide drawer ) {
        // The base class hides the keyboard for the given drawer; for the right drawer this also
        // records the pin sidebar screen.
        super.hideKeyboard( drawer );

        if ( drawer == DrawerSide.RIGHT ) {
            Analytics.trackScreen(this, getResources().getString(AppResources.StringRes.analytics_screen_map_pin_sidebar));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        // Only show the pin menu button when neither the pin menu nor the main menu is disabled
        if ( !pinMenuEnabled && !getIntent().getBooleanExtra( "disable_main_menu", false ) ) {
            // With a current tab, every tab except "simple_fest" gets the pin menu; with none
            // (single-map mode), it appears only for a lone ProFest fragment.
            if (currentTab != null) {
                String currentTabTag = currentTab.tag;
                if (currentTabTag != null && !currentTabTag.equals("simple_fest")) {
                    MenuInflater mi = getMenuInflater();
                    mi.inflate( AppResources.MenuIds.pin_menu, menu );
                }
            } else {
                if (proFestShown) {
                    MenuInflater mi = getMenuInflater();
                    mi.inflate(AppResources.MenuIds.pin_menu, menu);
                }
            }
        }

        // Always returns true, so the menu is displayed even when the pin item was not added.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected( final MenuItem item )
    {
        final int itemId = item.getItemId();
        boolean handled = false;

        if ( itemId == AppResources.IdRes.menu_pins ) {
            // toggleDrawer reports whether the right drawer ended up open; opening it closes the
            // left drawer so both are never shown together.
            final boolean opened = toggleDrawer( DrawerSide.RIGHT );

            if ( opened ) {
                closeDrawer( DrawerSide.LEFT );
            }

            handled = true;
        }
        else if ( itemId == android.R.id.home ) {
            // Home closes the pin drawer unless the left drawer is already open, but leaves
            // handled false so the base class still processes the press.
            if ( !isDrawerOpen( DrawerSide.LEFT ) ) {
                closeDrawer( DrawerSide.RIGHT );
            }
        }

        // If we didn't handle it, run the super just in case.
        if ( !handled ) {
            handled = super.onOptionsItemSelected( item );
        }

        return handled;
    }

    @Override
    public final View getPinDrawer() {
        // Null until onCreate has inflated the drawer stub.
        return pinDrawerView;
    }

    @Override
    public final void openParkingList() {
        // Starts ParkingListActivity with no extras.
        Intent i = new Intent( this, ParkingListActivity.class);
        startActivity(i);
    }

    @Override
    public final void openTrafficPage() {
        // Opens a fixed traffic page address in WebActivity through the "webview_url" extra.
        final Intent i = new Intent( this, WebActivity.class );
        i.putExtra("webview_url", 		"http://shortlink.example/rhtraff");
        startActivity(i);
    }

    @Override
    public final void drawPath( final GoogleMap map, final List<LatLng> points, final int color ) {
        // Run on the UI thread
        runOnUiThread( new Runnable() {
            @Override
            public void run() {

                final PolylineOptions poly = new PolylineOptions();
                for ( LatLng latLng : points ) {
                    poly.add( latLng );
                }

                // Width is in screen pixels; color is applied exactly as the caller passed it.
                poly.width( 20 );
                poly.color( color );
                map.addPolyline( poly );
            }
        } );
    }

    // Map Tabs

    public void setupMaps( Bundle b )
    {
        // Collects one tab item per configuration whose type produces a tab; the item count later
        // picks between the tab selector and single-map mode.
        List<TabModel.TabItem> tabItems = new ArrayList<>();

        // Fetch all of our maps
        configurations = MapConfiguration.store.getAll();

        // Starts true and stays true only if no pro map tab is created; each pro case below clears
        // it.
        pinMenuEnabled = true;

        FragmentManager fragmentManager = getSupportFragmentManager();

        for ( final MapConfiguration config : configurations ) {
            // Create the fragment arguments
            final Bundle args = new Bundle();
            // Each configuration gets its own Bundle holding a copy of the launch extras plus the
            // configuration under "map_configuration", so each fragment sees both.
            if ( getIntent().getExtras() != null ) {
                args.putAll( getIntent().getExtras() );
            }

            //
            // This is where we'll decide what fragment to display for each map
            //
            final MapConfiguration.MapType type = MapConfiguration.MapType.fromValue( config.type );
            args.putParcelable( "map_configuration", config );
            switch ( type ) {
                case ProPark:
                    pinMenuEnabled = false;

                    // Each item pairs the title with a spec, the configuration id as text (the
                    // same form in which the default map id is passed to selectTab), and a tag.
                    tabItems.add( new TabModel.TabItem( config.title(), new PinMapTab<ProParkingMapFragment>( this, "propark", ProParkingMapFragment.class, ProParkingMapFragment.newInstance(), args ), String.valueOf(config.id()), "propark") );
                    break;

                case ProPath:
                    pinMenuEnabled = false;

                    tabItems.add(new TabModel.TabItem(config.title(), new PinMapTab<ProPathMapFragment>(this, "propath", ProPathMapFragment.class, ProPathMapFragment.newInstance(), args), String.valueOf(config.id()), "propath"));
                    break;

                // ProEmployee and ProFest exclude each other: the employee map preference adds
                // this tab and suppresses the ProFest one, and vice versa. Both use spec tag
                // "profest", but this item is tagged "proemployee".
                case ProEmployee:
                    if (AppSettings.getMapPreferences().isEmployeeMapEnabled()) {
                        pinMenuEnabled = false;

                        tabItems.add(new TabModel.TabItem(config.title(), new PinMapTab<>(this, "profest", ProFestMapFragment.class, ProFestMapFragment.newInstance(), args), String.valueOf(config.id()), "proemployee"));
                    }
                    break;

                case ProFest:
                    if (!AppSettings.getMapPreferences().isEmployeeMapEnabled()) {
                        final String tag = "profest";

                        pinMenuEnabled = false;

                        // Remove any existing pro fest fragment
                        Fragment oldFragment = fragmentManager.findFragmentByTag(tag);
                        // A fragment already registered under "profest", such as one restored
                        // after recreation, is removed before the tab is added; no instance is
                        // passed, only the class from ActivityRouter.
                        if (oldFragment != null) {
                            fragmentManager.beginTransaction().remove(oldFragment).commit();
                        }

                        tabItems.add(new TabModel.TabItem(config.title(), new PinMapTab(this, tag, ActivityRouter.getProFestFragmentClass(this), args), String.valueOf(config.id()), "profest"));
                    }
                    break;

                case SimpleFest:
                    // SimpleFest is the only tab type that leaves pinMenuEnabled unchanged.
                    tabItems.add( new TabModel.TabItem( config.title(), new PinMapTab<BasicMapFragment>( this, "simple_fest", BasicMapFragment.class, BasicMapFragment.newInstance(), args), String.valueOf(config.id()), "simple_fest" ) );
                    break;

                case ProLocation:
                    pinMenuEnabled = false;

                    tabItems.add( new TabModel.TabItem( config.title(), new PinMapTab<ProLocationMapFragment>( this, "prolocation", ProLocationMapFragment.class, ProLocationMapFragment.newInstance(), args ), String.valueOf(config.id()), "prolocation") );
                    break;

                case ProRoadtrip:
                    pinMenuEnabled = false;

                    tabItems.add( new TabModel.TabItem( config.title(), new PinMapTab<ProRoadtripMapFragment>( this, "proroadtrip", ProRoadtripMapFragment.class, ProRoadtripMapFragment.newInstance(), args ), String.valueOf(config.id()), "proroadtrip") );
                    break;

                case ProCategory:
                    pinMenuEnabled = false;

                    tabItems.add( new TabModel.TabItem( config.title(), new PinMapTab<ProCategoryMapFragment>( this, "procategory", ProCategoryMapFragment.class, ProCategoryMapFragment.newInstance(), args ), String.valueOf(config.id()), "procategory") );
                    break;

                default:
                    // Unrecognised types add no tab.
                    break;
            }
        }

        // Whether the spinner should be hidden
        final boolean ignoreSpinner = BundleUtils.getValueOrDefault("hide_spinner", false, getIntent().getExtras());

        // A stored default of 0 is treated as no default map.
        final long defaultMapId = AppSettings.getInstance().getLong( AppResources.StringIds.AP_DEFAULT_MAP_ID );

        // If we have more than 1 map, display the spinner
        if ( tabItems.size() > 1 && !ignoreSpinner )
        {
            setTabs( new TabModel( tabItems ) );

            // Attempt to find the initial tab arg
            Bundle[] extras = { getIntent().getExtras() };
            String initialTab = BundleUtils.getValueOrDefault( "initial_tab", null, extras );

            // A nonzero default map id wins only when no "initial_tab" extra is given; otherwise
            // the extra wins, and "propark" is the fallback. For example, default id 12 with no
            // extra selects the tab keyed "12".
            if (defaultMapId != 0 && initialTab == null) {
                selectTab(String.valueOf(defaultMapId));
            } else if ( initialTab != null ) {
                selectTab( initialTab );
            } else {
                // Otherwise, default to the parking tab
                selectTab( "propark" );
            }
        }
        // Otherwise, with only 1 tab, hide the spinner and display the fragment,
        // unless we are restoring from saved state
        else if ( b == null && tabItems.size() > 0 )
        {
            final FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

            final TabModel.TabItem item = tabItems.get( 0 );

            // Update the toolbar
            setTitle( item.title );

            // Mark the fragment as the only map
            final TabSpec tabSpec = (PinMapTab) item.content;
            // This is the bundle built in the loop, so "single_map" is added to the same arguments
            // that are then set on the new fragment.
            final Bundle args = tabSpec.tabInfo.args;
            args.putBoolean( "single_map", true );

            final Fragment fragment = tabSpec.tabInfo.createFragment();
            fragment.setArguments( args );
            fragmentTransaction.add( AppResources.IdRes.content_frame, fragment );
            fragmentTransaction.commit();

            // Manually set the menu flag
            if ( fragment instanceof BasicMapFragment) {
                pinMenuEnabled = true;
            }
            if (fragment instanceof ProFestMapFragment) {
                proFestShown = true;
            }
        }
    }

}
