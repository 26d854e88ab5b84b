/*
 * Hosts the stage profile screen. It loads the stage named by the intent and hands it, with the
 * lineup filter, to StageFragment. It then serves that fragment's callbacks: opening artist
 * details, a maps app through a geo URI, or a web page for tickets.
 */
package com.bridania.master.lineup.stage;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.bridania.master.lineup.artist.ArtistDetailActivity;
import com.bridania.master.model.Event;
import com.bridania.master.model.Stage;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelManager;
import com.bridania.master.profile.ProfileActivity;
import com.bridania.master.profile.ProfileFragment;
import com.bridania.master.web.WebActivity;

/**
 * Stage detail: the stage of the "StageId" extra, its events filtered by "lineup_filter_id".
 */
public class StageActivity extends ProfileActivity implements StageFragment.StageListener {

    @Override
    public ProfileFragment createFragment() {
        Bundle extras = getIntent().getExtras();
        Stage stage = null;
        try {
            // A failed lookup is only logged, so the fragment may receive a null stage; a missing
            // StageId is looked up as -1.
            stage = (Stage) ModelManager.getInstance().getModel(Model.ModelType.STAGE, extras.getLong("StageId", -1L), true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // -3 is the "no filter" default used across the lineup screens.
        return StageFragment.newInstance(stage, extras.getLong("lineup_filter_id", -3L));
    }

    @Override
    public void onEventSelected(long eventId, long scheduleId) {
        try {
            // If the event cannot be loaded, or is null, the exception is logged and nothing
            // opens.
            Event event = (Event) ModelManager.getInstance().getModel(Model.ModelType.EVENT, eventId, true);
            startActivity(ArtistDetailActivity.createIntent(this, event.getArtistId(), eventId));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onMapRequested(String stageName, String address, Stage.Coordinates c) {
        // The address is the search text when present; otherwise latitude 51.5, longitude -0.1 and
        // stage "Main" give "51.5,-0.1(Main)". The query is encoded before it is appended to the
        // geo URI, while the coordinates before the "?" are added as plain numbers.
        String query = address != null && !address.isEmpty() ? address : c.latitude + "," + c.longitude + "(" + stageName + ")";
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + c.latitude + "," + c.longitude + "?q=" + Uri.encode(query))));
    }

    @Override
    public void onClickTickets(String url) {
        startActivity(WebActivity.createIntent(this, url, ""));
    }
}
