/*
 * Sends screen views and events to up to three Google Analytics trackers and, when AppSettings
 * enables it, to KruxHit as well. Callers use trackScreenForClass, trackScreen or the trackEvent
 * chain, and each narrows to trackScreenDetail or trackEventWithValue, filling in default
 * arguments. Trackers live in one static map keyed by TrackerType. Either initialize builds them
 * up front or getTracker builds each on first use. The PROMOTER tracker exists only for
 * FEST_PROMOTER apps, so every send checks each tracker for null and skips a missing one.
 */
package com.bridania.master.analytics;

import android.content.Context;

import com.bridania.master.AppResources;
import com.bridania.master.settings.AppSettings;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

public final class Analytics {

    /**
     * Holds at most one tracker per TrackerType for the whole process; the init methods add
     * entries and nothing removes them.
     */
    private static HashMap<TrackerType, TrackerSource> trackers = new HashMap<>();

    /**
     * Maps a class to its analytics screen name through a string resource named after the class's
     * canonical name, then tracks that name as a screen with no detail.
     */
    public static void trackScreenForClass(Context context, Class<?> type) {
        String className = type.getCanonicalName();

        int resId = context.getResources().getIdentifier(
                className,
                "string",
                context.getPackageName());

        // getIdentifier returns 0 when no such string resource exists; then no hit is sent and the
        // NullPointerException reaches the caller, so each class tracked this way needs a matching
        // string.
        if (resId == 0) {
            throw new NullPointerException("Could not find analytic screen name for " + className);
        } else {
            trackScreen(context, context.getString(resId));
        }
    }

    public static void trackScreen(Context context ,String screen) {
        trackScreenDetail(context, screen, null);
    }

    /**
     * Sends one screen view, with an optional detail, to KruxHit when enabled and to each Google
     * Analytics tracker that exists.
     */
    public static void trackScreenDetail(Context context, String screen, String detail) {
        if (AppSettings.getInstance().isKruxEnabled()) {

            // Each Krux screen hit carries the festival name from AppSettings under its configured
            // label.
            KruxHit krux = new KruxHit();
            krux.addParam(
                    context.getString(AppResources.StringRes.krux_label_festival_name),
                    AppSettings.getInstance().getKruxFestivalName());

             /* Find our actual page name*/
            String[] screens = context.getResources().getStringArray(AppResources.ArrayRes.krux_screens);
            // The page is set to the screen name whether or not it appears in krux_screens; the
            // list only decides whether the artist-detail screen adds the detail as the artist
            // parameter.
            boolean isValidScreen = false;
            for(String screenItem : screens) {
                if (screenItem.equals(screen)) {
                    krux.page = screen;
                    // special case, artist detail artist name
                    if (screenItem.equals(context.getString(AppResources.StringRes.analytics_screen_artist_detail))) {
                        krux.addParam(
                                context.getString(AppResources.StringRes.krux_label_artist),
                                detail);
                    }
                    isValidScreen = true;
                    break;
                }
            }

            if (!isValidScreen) {
                krux.page = screen;
            }

            krux.send();
        }

        // Google Analytics gets the detail appended to the screen name, e.g. screen "Artist
        // Detail" with detail "Band" becomes "Artist Detail: Band"; a null or empty detail leaves
        // the name unchanged, and the Krux hit above used the bare name.
        String append = "";
        if (detail != null && !detail.isEmpty()) {
            append = ": " + detail;
        }

        screen += append;

        GaTracker tracker = (GaTracker)getTracker(context, TrackerType.APP);

        if (tracker != null) {
            // &cd is the screen name field; because it is set on the tracker, later hits from that
            // tracker, events included, also carry it.
            tracker.tracker.set("&cd", screen);
            tracker.tracker.send(new HitBuilders.ScreenViewBuilder().build());
        }

        tracker = (GaTracker) getTracker(context, TrackerType.PROMOTER);
        if (tracker != null) {
            tracker.tracker.set("&cd", screen);
            tracker.tracker.send(new HitBuilders.ScreenViewBuilder().build());
        }

        // AggregateTracker extends GaTracker, so the same variable can hold it.
        tracker = (AggregateTracker) getTracker(context, TrackerType.AGGREGATE);
        if (tracker != null) {
            tracker.tracker.set("&cd", screen);
            tracker.tracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }

    public static void trackEvent(Context context, String category, String action) {
        trackEventWithLabel(context,category,action,null);
    }

    /**
     * A value of 0 means the artist-schedule Krux hit in trackEventWithValue is not sent.
     */
    public static void trackEventWithLabel(Context context, String category, String action, String label) {
        trackEventWithValue(context,category,action,label,0);
    }

    /**
     * Sends one event to each existing Google Analytics tracker, first sending a Krux hit when
     * Krux is enabled and the category is listed in krux_events.
     */
    public static void trackEventWithValue(Context context, String category, String action, String label, int value) {
        if (AppSettings.getInstance().isKruxEnabled()) {
            String[] events = context.getResources().getStringArray(AppResources.ArrayRes.krux_events);

            // Only the first matching entry is handled; categories outside krux_events send no
            // Krux hit.
            for(String eventItem : events) {
                if (eventItem.equals(category)) {

                    // Sponsor events become a Krux hit on the sponsor page, with the label as the
                    // sponsor and the action as the action.
                    if (category.equals(context.getString(AppResources.StringRes.analytics_category_sponsor))) {
                        KruxHit krux = new KruxHit();
                        krux.addParam(
                                context.getString(AppResources.StringRes.krux_label_festival_name),
                                AppSettings.getInstance().getKruxFestivalName());
                        krux.page = context.getString(AppResources.StringRes.krux_page_sponsor);
                        krux.addParam(
                                    context.getString(AppResources.StringRes.krux_label_sponsor),
                                    label)
                            .addParam(
                                    context.getString(AppResources.StringRes.krux_label_action),
                                action)
                            .send();
                    }

                    // Artist-schedule events send a Krux hit only when value is 1, with the label
                    // under the schedule key; trackEvent and trackEventWithLabel pass 0 and so
                    // never reach it.
                    if (category.equals(context.getString(AppResources.StringRes.analytics_category_artist_schedule))
                            && value == 1 && AppSettings.getInstance().isKruxEnabled()) {
                        KruxHit krux = new KruxHit();
                        krux.addParam(
                                context.getString(AppResources.StringRes.krux_label_festival_name),
                                AppSettings.getInstance().getKruxFestivalName());
                        krux.page = context.getString(AppResources.StringRes.krux_page_artist_detail);
                        krux.addParam(context.getString(AppResources.StringRes.krux_label_schedule), label)
                            .send();
                     }
                    break;
                }
            }
        }

        // The same event, null label included, goes to each of the three trackers that exists.
        GaTracker tracker = (GaTracker)getTracker(context, TrackerType.APP);

        if (tracker != null) {
            tracker.tracker.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label).setValue(value).build());
        }

        tracker = (GaTracker) getTracker(context, TrackerType.PROMOTER);
        if (tracker != null) {
            tracker.tracker.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label).setValue(value).build());
        }

        tracker = (AggregateTracker) getTracker(context, TrackerType.AGGREGATE);
        if (tracker != null) {
            tracker.tracker.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label).setValue(value).build());
        }
    }

    /**
     * Builds the requested tracker on first use, then returns it from the map. For PROMOTER in any
     * app type other than FEST_PROMOTER the init adds nothing, so the method returns null and
     * repeats the init check on every later call. Being synchronized, two getTracker calls cannot
     * build the same tracker at once.
     */
    private static synchronized TrackerSource getTracker(Context context, TrackerType type) {
        if (!trackers.containsKey(type)) {
            switch (type) {
                case APP:
                    initAppTracker(context);
                    break;
                case PROMOTER:
                    initPromoterTracker(context);
                    break;
                case AGGREGATE:
                    initAggregateTracker(context);
                    break;
            }
        }

        return trackers.get(type);
    }

    /**
     * Creates all applicable trackers up front; each init skips a type already in the map, so
     * calling this again, or after lazy creation, adds nothing.
     */
    public static void initialize(Context context) {

        initAppTracker(context);

        initPromoterTracker(context);

        initAggregateTracker(context);
    }

    /**
     * The APP tracker uses the Google Analytics key from AppSettings.
     */
    private static void initAppTracker(Context context) {
        if (!trackers.containsKey(TrackerType.APP)) {
            String uid = AppSettings.getInstance().getGoogleAnalyticsKey();
            Tracker aggregateTracker = GoogleAnalytics
                    .getInstance(context).newTracker(uid);

            GaTracker gaTracker = new GaTracker(aggregateTracker);

            trackers.put(TrackerType.APP, gaTracker);
        }
    }

    /**
     * Only FEST_PROMOTER apps get a PROMOTER tracker, which uses the promoter key from the string
     * resources.
     */
    private static void initPromoterTracker(Context context) {
        AppSettings.AppType type = AppSettings.getInstance().getAppType();
        if (type == AppSettings.AppType.FEST_PROMOTER &&
                !trackers.containsKey(TrackerType.PROMOTER)) {
            String promoterId = AppSettings.getInstance()
                    .getString(AppResources.StringRes.GP_PROMOTER_GOOGLE_ANALYTICS_KEY);

            Tracker promoterTracker = GoogleAnalytics.getInstance(context).newTracker(promoterId);

            GaTracker gaTracker = new GaTracker(promoterTracker);

            trackers.put(TrackerType.PROMOTER, gaTracker);
        }
    }

    /**
     * The AGGREGATE tracker is wrapped as AggregateTracker so it reports its own app name.
     */
    private static void initAggregateTracker(Context context) {
        if (!trackers.containsKey(TrackerType.AGGREGATE)) {
            Tracker aggregateTracker = GoogleAnalytics.getInstance(context).newTracker("UA-00000000-0");

            AggregateTracker gaTracker = new AggregateTracker(aggregateTracker);

            trackers.put(TrackerType.AGGREGATE, gaTracker);
        }
    }

    public static enum TrackerType {
        APP,
        PROMOTER,
        AGGREGATE;
    }

    public static interface TrackerSource {
        public final Tracker tracker = null;
    }


    /**
     * Configures the wrapped Tracker once in the constructor, so every hit from that tracker
     * carries the app name and user id set here.
     */
    private static class GaTracker implements TrackerSource {

        public Tracker tracker;

        public GaTracker(Tracker tracker) {
            this.tracker = tracker;
            tracker.set("&an", AppSettings.getInstance().getString(AppResources.StringRes.GP_FESTIVAL_NAME));
            tracker.set("&uid", AppSettings.getInstance().getUserId());

            // Activity lifecycle tracking is off: screens are tracked where they are shown.
            tracker.enableAutoActivityTracking(false);

            // Uncaught exceptions stay with the original handler, so this tracker does not report
            // crashes.
            tracker.enableExceptionReporting(false);

            tracker.enableAdvertisingIdCollection(true);
        }
    }

    /**
     * Same setup as GaTracker, but it reports a different app name.
     */
    private final static class AggregateTracker extends GaTracker {

        public AggregateTracker(Tracker tracker) {
            super(tracker);
            // This runs after the superclass has set the festival name, so "Aggregate" replaces it
            // for this tracker only.
            this.tracker.set("&an", "Aggregate");
        }
    }
}
