/*
 * Hosts the review screen for one event. It loads the event by the "event_id" extra and adds an
 * EventReviewFragment on first creation. It also handles that fragment's write-review callback:
 * before the event's review open time it shows a come-back dialog, and afterwards it opens the
 * review dialog for the event this activity loaded.
 */
package com.bridania.master.lineup.event;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.bridania.master.AppResources;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.model.Event;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelManager;
import com.bridania.master.retail.ReviewDialogFragment;
import com.bridania.master.util.BundleUtils;
import com.bridania.master.util.TimeUtils;

public class EventReviewActivity extends BaseActivity implements EventReviewFragment.ReviewListener {

    private Event event;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setDrawersLocked(false);

        long eventId = (long) BundleUtils.getValue("event_id", getIntent().getExtras());

        try {
            // If the event can't be loaded, the activity finishes and returns before any fragment
            // is added.
            event = (Event)ModelManager.getInstance().getModel(Model.ModelType.EVENT, eventId, true);
        } catch (Exception e) {e.printStackTrace(); finish(); return; }

        // After recreation the fragment manager restores the existing fragment, so this add runs
        // only on first creation to avoid a second copy.
        if (savedInstanceState == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            EventReviewFragment eventReviewFragment = EventReviewFragment.newInstance(event);
            transaction.add(AppResources.IdRes.content_frame, eventReviewFragment);
            transaction.commit();
        }
    }

    @Override
    public void onClickWriteReview(Event event, long eventId) {
        // Compares the user's current time in seconds with the review open time. While it is
        // earlier, only the dialog is shown and no review can be written.
        if (TimeUtils.getUserTimeSeconds() < event.getReviewOpenTime()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(AppResources.StringRes.artist_detail_come_back_review);
            builder.setPositiveButton(getString(AppResources.StringRes.camera_ok), null);
            builder.show();
            return;
        }

        // The dialog uses the event this activity loaded in onCreate, not the event passed in by
        // the fragment.
        if (this.event != null) {
            // Show the review dialog
            ReviewDialogFragment.newInstance(this.event).show(getSupportFragmentManager(), "review_dialog");
        }
    }
}
