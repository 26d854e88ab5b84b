/*
 * Shows the user's saved schedule in a single fragment. It answers that fragment's callbacks by
 * opening ticket pages, artist details or the day grid, and leaves the lineup and login callbacks
 * without effect.
 */
package com.lorrorix.countyfair;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.bridania.master.base.BaseActivity;
import com.bridania.master.grid.GridViewActivity;
import com.bridania.master.lineup.artist.ArtistDetailActivity;
import com.bridania.master.lineup.schedule.MyScheduleFragment;
import com.bridania.master.util.BundleUtils;
import com.bridania.master.web.WebActivity;

public class MyScheduleActivity extends BaseActivity implements MyScheduleFragment.ScheduleListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getResources().getString(R.string.my_events_title));

        // On recreation the fragment manager restores the fragment itself, so adding it only when
        // there is no saved state keeps a single copy.
        if (savedInstanceState == null) {
            //Start a transaction
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

            //Create fragment
            MyScheduleFragment myScheduleFragment = MyScheduleFragment.newInstance();
            fragmentTransaction.add(R.id.content_frame, myScheduleFragment);

            fragmentTransaction.commit();
        }
    }

    @Override
    public void onClickTickets(final String url) {
        Intent tixIntent = new Intent(MyScheduleActivity.this, WebActivity.class);
        // The ticket url travels to WebActivity in the webview_url extra.
        tixIntent.putExtra("webview_url", url);
        startActivity(tixIntent);
    }

    @Override
    public final void onArtistClicked(long artistId, long eventId) {
        // Passes the event id along with the artist, so the detail screen opens for that specific
        // performance.
        startActivity(ArtistDetailActivity.createIntent(this, artistId, eventId));
    }

    @Override
    public void onClickLineup() {

    }

    @Override
    public final void showFacebookLoginDialog() {
        // No Facebook login dialog on this screen.
    }

    @Override
    public final void onGridClicked(int dayPosition) {
        // grid view requires getting the lineup filter id from the intent.
        Bundle extras = getIntent().getExtras();
        // Falls back to -3 when the intent carries no lineup_filter_id, the same default the
        // lineup tabs use. For example, an intent holding filter 7 opens the grid for the tapped
        // day, filtered by 7.
        long lineupFilterId = BundleUtils.getValueOrDefault("lineup_filter_id", -3L, extras);
        startActivity(GridViewActivity.createIntent(this, dayPosition, lineupFilterId));
    }

}
