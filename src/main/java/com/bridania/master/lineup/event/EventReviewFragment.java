/*
 * Shows one event's name, date and review list. Once the view exists, a LoadTask requests the
 * model keyed "EVENT" plus the event id from ModelManager, with this fragment as the resolver.
 * load reads the event's reviews from the database newest first, resolve loads only when no cached
 * model is given, and store drops reviews with no text and sets the list adapter. The last loaded
 * result is kept and applied again on each resume. Clicks on the write-review row go to the host's
 * ReviewListener.
 */
package com.bridania.master.lineup.event;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.bridania.master.AppResources;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.database.DatabaseManager;
import com.bridania.master.model.Event;
import com.bridania.master.model.Review;
import com.bridania.master.model.EventDao;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelManager;
import com.bridania.master.modelcore.cache.CachedModel;
import com.bridania.master.profile.ReviewListAdapter;
import com.bridania.master.profile.ReviewListResult;
import com.bridania.master.util.AppUtils;

import java.util.Collections;
import java.util.Comparator;

public class EventReviewFragment extends BaseFragment implements CachedModel.Resolver {

    private Event event;
    private ListView reviewListView;
    private ReviewListAdapter reviewAdapter;
    private ReviewListener listener;
    /**
     * Holds the last result built by load, so onResume can redraw the list without another query.
     */
    private ReviewListResult reviewList;

    public static EventReviewFragment newInstance(Event event) {
        EventReviewFragment fragment = new EventReviewFragment();

        // The arguments carry the event's id, so a recreated fragment loads the event again.
        if (event == null) {
            throw new NullPointerException("You must provide a non null event to initialize the EventReviewFragment");
        }

        Bundle args = new Bundle();
        args.putLong("event_id", event.getId());
        fragment.event = event;
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        listener = getCallback(ReviewListener.class);
        // When the system recreates the fragment, the event field is unset, so the event is loaded
        // again from the id saved in the arguments.
        if (event == null) {
            event = (Event) ModelManager.getInstance().getModel(Model.ModelType.EVENT, getArguments().getLong("event_id"), true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(AppResources.LayoutIds.profile_event_review_activity, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        reviewListView = (ListView) view.findViewById(AppResources.IdRes.event_review_list_view);
        ((TextView)view.findViewById(AppResources.IdRes.event_review_name)).setText(event.getName());
        ((TextView)view.findViewById(AppResources.IdRes.event_review_date)).setText(AppUtils.formatDate(event.getStartTime()));

        setClickListeners(new int[]{AppResources.IdRes.event_review_write_review_container});

        // The load request is keyed by "EVENT" plus the event id. load, resolve and store below
        // answer it as the CachedModel.Resolver.
        AppUtils.executeTask(new LoadTask(new LoadTask.Callback() {
            @Override
            public void run() {
                ModelManager.getInstance().requestModel("EVENT" + event.getId(), EventReviewFragment.this);
            }
        }), new Long[]{event.getId()});
    }

    @Override
    public void onResume() {
        super.onResume();

        // Until a load has finished there is nothing to show, so the first resume does nothing
        // here.
        if (reviewList != null) {
            store(reviewList);
        }
    }

    @SuppressWarnings("WeakerAccess")
    public interface ReviewListener {
        void onClickWriteReview(Event event, long eventId);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == AppResources.IdRes.event_review_write_review_container) {
            listener.onClickWriteReview(event, event.getId());

            return;
        }

        super.onClick(v);
    }

    @Override
    public final CachedModel load() {
        ReviewListResult reviewListResult = new ReviewListResult();
        reviewListResult.reviews = EventDao.getReviewsForEvent(DatabaseManager.getAppDatabase(), event.getId());

        // Subtracts A's timestamp from B's, so later reviews sort first. For timestamps 100 (A)
        // and 200 (B) the result is 100, which places B before A.
        Collections.sort(reviewListResult.reviews, new Comparator() {
            @Override
            public int compare(final Object reviewA, final Object reviewB) {
                return (int) (((Review) reviewB).getTimestamp() - ((Review) reviewA).getTimestamp());
            }
        });

        reviewList = reviewListResult;

        return reviewListResult;
    }

    @Override
    public final CachedModel resolve(CachedModel loadable) {
        // A model already in the cache is returned unchanged; only a missing one leads to a fresh
        // database read.
        return loadable == null ? load() : loadable;
    }

    @Override
    public final void store(CachedModel model) {
        // Once the fragment is detached there is no activity, so nothing is drawn.
        if (getActivity() == null) { return; }
        ReviewListResult result = (ReviewListResult) model;
        // An empty result leaves the list's current adapter in place.
        if (result != null && !result.reviews.isEmpty()) {
            // Removes each review whose text is empty or the literal "null". The i-- makes the
            // next pass check the index that now holds the following review. The removal changes
            // the result's own list, which reviewList may also hold.
            for (int i = 0; i < result.reviews.size(); i++) {
                if (TextUtils.isEmpty(result.reviews.get(i).getText()) || result.reviews.get(i).getText().equalsIgnoreCase("null")) {
                    result.reviews.remove(i);
                    i--;
                }
            }

            reviewAdapter = new ReviewListAdapter(result);
            reviewListView.setAdapter(reviewAdapter);
        }
    }
}
