/*
 * Shows one friend's shared schedule: a header with the account picture, cover image and name,
 * then that schedule's events, sorted and grouped under day separators. onCreate reads the
 * Schedule, FacebookAccount and EventType extras. onResume rebuilds the header and the filtered
 * event list each time, then starts a background task that loads shared schedules. When the task
 * finishes on the main thread, its listener installs a new EventDataSource built from the already
 * loaded events and closes the previous one.
 */
package com.bridania.master.lineup.schedule.v2;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bridania.master.AppResources;
import com.bridania.master.adapter.CompositeListAdapter;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseManager;
import com.bridania.master.facebook.FacebookAccount;
import com.bridania.master.facebook.FacebookUtil;
import com.bridania.master.lineup.event.DaySeparatorProvider;
import com.bridania.master.lineup.event.EventDataSource;
import com.bridania.master.lineup.event.EventLoadResult;
import com.bridania.master.lineup.event.EventRowItem;
import com.bridania.master.model.Event;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelManager;
import com.bridania.master.sharing.Schedule;
import com.bridania.master.sharing.ScheduleSharing;
import com.bridania.master.util.AppUtils;
import com.bridania.master.util.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MyScheduleSharingFriendActivity extends BaseActivity {

    protected Schedule schedule;
    protected FacebookAccount account;
    /**
     * Filter id for the shown events; -3, also the default when the extra is absent, keeps every
     * type.
     */
    protected long eventType;
    protected LayoutInflater inflater;
    protected ImageLoader imageLoader;
    protected ListView eventsList;
    protected EventDataSource adapter = null;
    public static final String TAG = MyScheduleSharingFriendActivity.class.getSimpleName();

    private ImageView profileImage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        schedule = extras.getParcelable("Schedule");
        account = extras.getParcelable("FacebookAccount");
        eventType = extras.getLong("EventType", -3L);

        setContentView(AppResources.LayoutIds.my_schedule_share_friend_activity);
        setDrawersLocked(false);
    }

    @Override
    public void onResume() {
        super.onResume();

        inflater = LayoutInflater.from(this);
        // The image loader is created on the first resume and reused after that.
        if (imageLoader == null) {
            imageLoader = new ImageLoader();
        }

        eventsList = (ListView) findViewById(AppResources.IdRes.my_schedule_share_friend_events_list);

        final FacebookAccount account = this.account;
        final ListView eventsView = eventsList;

        final LinearLayout layout = (LinearLayout) inflater.inflate(AppResources.LayoutIds.my_schedule_share_me_header, null);

        LinearLayout ll = (LinearLayout) layout.findViewById(AppResources.IdRes.my_schedule_friends_btn_holder);
        // The friends button holder is hidden on this header.
        ll.setVisibility(View.GONE);

        String url = account.getPictureUrl(172, 172);
        profileImage = (ImageView) layout.findViewById(AppResources.IdRes.my_schedule_me_profile_img);
        imageLoader.displayImage(url, profileImage);

        // The cover picture URL arrives through a callback, which fills the cover view in this
        // same header layout; a failure is only logged and the cover stays as it is.
        FacebookUtil.loadCoverPicture(account.id, new FacebookUtil.PictureCallback() {
            @Override
            public final void onError(Exception e) {
                Log.e(TAG, "error getting cover image\n" + e.getMessage());
            }

            @Override
            public final void onPictureUrl(String url) {
                ImageView coverView = (ImageView) layout.findViewById(AppResources.IdRes.my_schedule_me_cover_img);
                imageLoader.displayImage(url, coverView);
            }
        });

        TextView textView = (TextView) layout.findViewById(AppResources.IdRes.my_schedule_me_name);
        textView.setText(account.name);

        // The header is added only while the list has none, so later resumes don't stack copies
        // above the events.
        if (eventsView.getHeaderViewsCount() == 0) {
            eventsView.addHeaderView(layout, null, false);
        }

        final Schedule scheduleFinal = schedule;
        Database appDatabase = DatabaseManager.getAppDatabase();

        // Keep only the events matching the selected event type (-3 means all types)
        List<Long> eventIds = new ArrayList<Long>(scheduleFinal.eventIds.size());
        ModelManager modelManager = ModelManager.getInstance();
        for (Long eventId : scheduleFinal.eventIds) {

            if (eventType != -3L) {
                // An event whose model lookup or cast throws is skipped rather than aborting the
                // loop. With ids [4, 8] and eventType 2, event 4 with filter id 2 is kept and a
                // failing event 8 is dropped, leaving [4].
                try {
                    Event event = (Event) modelManager.getModel(Model.ModelType.EVENT, eventId, true);

                    long type = event.getFilterId();

                    if (type == eventType) {
                        eventIds.add(eventId);
                    }
                }
                catch (Exception e) {
                    continue;
                }
            }
            else {
                eventIds.add(eventId);
            }
        }

        // The events are loaded from the app database right here, before the task starts; the
        // listener below only wraps this result.
        final EventLoadResult eventLoadResult = EventLoadResult.load(eventIds, appDatabase);

        new StringBuilder("Num events:").append(eventLoadResult.events.size());
        // Sorted in place, so the data source built later sees the comparator's order.
        Collections.sort(eventLoadResult.events, new ScheduleComparator(this));

        LoadListener listener = new LoadListener() {
            @Override
            public final void onLoaded() {
                // The current data source is held here so it can be closed after the new one is
                // installed.
                EventDataSource previous = adapter;
                adapter = new EventDataSource(eventLoadResult);
                // The new data source is opened before it is wrapped in the list adapter.
                adapter.open();
                eventsList.setOnItemClickListener(new ScheduleItemClickListener(MyScheduleSharingFriendActivity.this));
                setupAdapter(adapter);
                // Closes the data source from the previous resume once the new one has replaced it.
                if (previous != null) {
                    previous.close();
                }
            }
        };

        // The task's result is not handed to the listener; onLoaded only marks that the shared
        // schedules have finished loading.
        AppUtils.executeTask(new LoadScheduleTask(listener), new Object[0]);
    }

    /**
     * Wraps the data source in a composite adapter, with a day separator provider and an event row
     * provider added in that order.
     */
    public final void setupAdapter(EventDataSource adapter){
        List listAdapters = new ArrayList<>();
        DaySeparatorProvider separatorProvider = new DaySeparatorProvider(this);
        EventRowItem itemProvider = new EventRowItem(this);
        listAdapters.add(separatorProvider);
        listAdapters.add(itemProvider);

        CompositeListAdapter listAdapter = new CompositeListAdapter(adapter, listAdapters);
        eventsList.setAdapter(listAdapter);
    }

    public  interface LoadListener {
        void onLoaded();
    }

    /**
     * doInBackground loads the shared schedules off the main thread; onPostExecute runs on the
     * main thread, where the listener may touch views.
     */
    public final class LoadScheduleTask extends AsyncTask {

        private LoadListener listener;


        public LoadScheduleTask (LoadListener l) {
            listener = l;
        }

        @Override
        protected final Object doInBackground(Object[] params) {
            return ScheduleSharing.loadSchedules();
        }

        @Override
        protected final void onPostExecute(Object result) {
            super.onPostExecute((List<Schedule>) result);
            listener.onLoaded();
        }
    }
}
