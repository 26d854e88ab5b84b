/*
 * Hosts the artist detail fragment, built from the artist and optional event ids in the launching
 * intent, and turns the fragment's callbacks into navigation. Most link callbacks go through
 * openUrl to WebActivity with the URL in the "webview_url" extra. Register also passes a title,
 * and Twitter first builds its URL from the handle. A stage tap depends on a feature flag: with it
 * on, the stage address leads either to an external geo intent or to the in-app map tab, and with
 * it off, StageActivity opens. Writing a review first loads the event and checks its review open
 * time.
 */
package com.bridania.master.lineup.artist;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;

import com.bridania.master.ActivityRouter;
import com.bridania.master.AppResources;
import com.bridania.master.settings.AppSettings;
import com.bridania.master.lineup.event.EventReviewActivity;
import com.bridania.master.lineup.event.EventTypeListActivity;
import com.bridania.master.lineup.participant.ParticipantsActivity;
import com.bridania.master.lineup.stage.StageActivity;
import com.bridania.master.map.MapConfiguration;
import com.bridania.master.map.MapTabActivity;
import com.bridania.master.model.Event;
import com.bridania.master.model.EventDao;
import com.bridania.master.model.Stage;
import com.bridania.master.model.StageAddress;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelManager;
import com.bridania.master.database.DatabaseManager;
import com.bridania.master.profile.ProfileActivity;
import com.bridania.master.profile.ProfileFragment;
import com.bridania.master.retail.ReviewDialogFragment;
import com.bridania.master.soundcloud.SoundcloudActivity;
import com.bridania.master.util.BundleUtils;
import com.bridania.master.util.TimeUtils;
import com.bridania.master.web.WebActivity;

import java.util.List;

public class ArtistDetailActivity extends ProfileActivity implements ArtistDetailFragment.ArtistDetailListener {

    private static final String TAG = ArtistDetailActivity.class.getSimpleName();

    /**
     * Each extra falls back to -1 when absent, so an intent from createIntent(context, 42) gives
     * the fragment artist 42 and event -1.
     */
    @Override
    public final ProfileFragment createFragment() {
        Bundle extras = getIntent().getExtras();

        return ArtistDetailFragment.newInstance(
                BundleUtils.getValueOrDefault("OPEN_ARTIST_BY_ID", Long.valueOf(-1L), extras).longValue(),
                BundleUtils.getValueOrDefault("SHOW_SPECIFIC_EVENT", Long.valueOf(-1L), extras).longValue());

    }

    /**
     * Leaves SHOW_SPECIFIC_EVENT unset, so createFragment passes -1 for the event.
     */
    public static Intent createIntent(Context context, long artistId) {

        Intent intent = new Intent(context, ActivityRouter.getArtistDetailActivity(context));
        intent.putExtra("OPEN_ARTIST_BY_ID", artistId);
        return intent;
    }

    public static Intent createIntent(Context context, long artistId, long eventId) {

        Intent intent = new Intent(context, ActivityRouter.getArtistDetailActivity(context));
        intent.putExtra("OPEN_ARTIST_BY_ID", artistId);
        intent.putExtra("SHOW_SPECIFIC_EVENT", eventId);
        return intent;
    }

    @Override
    public final void onClickStage(long stageId) {

        Intent intent = null;

        // With the flag on, the stage's address decides the target. With it off, the stage id goes
        // straight to StageActivity below.
        if (AppSettings.getInstance().getBoolean(AppResources.FeatureFlag.AP_DETAIL_LOCATION_TO_MAP)) {

            try {

                // This starts as a bare intent with no component or action. It stays that way when
                // no address is found, or when a ProFest map exists but the stage has no
                // coordinates, and the check before startActivity then drops it.
                intent = new Intent();

                Stage stage = (Stage) ModelManager.getInstance().getModel(Model.ModelType.STAGE, stageId, true);
                StageAddress stageAddress = EventDao.getStageAddress(DatabaseManager.getAppDatabase(), stage.getId());

                if (stageAddress != null) {
                    String address = stageAddress.getAddressLine() + ", " + stageAddress.getCityLine();
                    Stage.Coordinates coordinates = stage.resolveCoordinates(stageAddress);

                    // A configured ProFest map means the stage is shown in the in-app map
                    final List<MapConfiguration> list = MapConfiguration.store.getAll();
                    boolean isProfest = false;
                    // One configuration of ProFest type is enough, so the loop stops at the first
                    // match.
                    for (MapConfiguration configuration : list) {
                        if (MapConfiguration.MapType.fromValue(configuration.type) == MapConfiguration.MapType.ProFest) {
                            isProfest = true;
                            break;
                        }
                    }

                    if (!isProfest) {
                        if (!TextUtils.isEmpty(address)) {
                            // The geo URI carries the coordinates and the encoded address as
                            // query; for example, address "Main St, Town" gives
                            // "geo:lat,lng?q=Main%20St%2C%20Town".
                            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + coordinates.latitude + "," + coordinates.longitude + "?q=" + Uri.encode(address)));
                        } else if (coordinates.hasCoordinates()) {
                            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + coordinates.latitude + "," + coordinates.longitude + "?q=" + coordinates.latitude + "," + coordinates.longitude + "(" + stage.name + ")"));
                        } else {
                            return;
                        }
                    } else if (coordinates.hasCoordinates()){
                        // Opens the in-app map on its ProFest tab, focused on this stage by model
                        // type and id, with the main menu disabled.
                        intent.setClass(this, MapTabActivity.class);
                        intent.putExtra("ModelType", "Stage");
                        intent.putExtra("ModelId", stage.getId());
                        intent.putExtra("initial_tab", "profest");
                        intent.putExtra("disable_main_menu", true);
                    }

                }
            } catch (Exception e) {
                // Any failure while loading the stage or its address drops the intent, so the tap
                // does nothing.
                intent = null;
                e.printStackTrace();
            }

        } else {

            intent = new Intent(ArtistDetailActivity.this, StageActivity.class);
            intent.putExtra("StageId", stageId);
        }

        // Skips a null intent and the bare intent that never got a target, since neither can be
        // started.
        if (intent == null || (intent.getComponent() == null && intent.getAction() == null)) {
            return;
        }

        startActivity(intent);
    }

    @Override
    public final void onClickParticipants(long eventId) {

        startActivity(ParticipantsActivity.createIntent(this, eventId));
    }

    @Override
    public final void onClickReviews(long eventId) {

        Intent intent = new Intent(ArtistDetailActivity.this, EventReviewActivity.class);
        intent.putExtra("event_id", eventId);
        startActivity(intent);

    }

    @Override
    public final void onClickSoundcloud(String userName) {

        startActivity(SoundcloudActivity.createIntent(this, userName));
    }

    @Override
    public final void onClickLink(String url) {

        openUrl(url);
    }

    @Override
    public final void onClickWebsite(String url) {

        openUrl(url);
    }

    @Override
    public void onClickVideo(String url) {

        openUrl(url);
    }

    /**
     * Shared by the link, website, video and Facebook callbacks, which all open the URL unchanged
     * in WebActivity.
     */
    @Override
    public final void openUrl(String url) {

        Intent intent = new Intent(ArtistDetailActivity.this, WebActivity.class);
        intent.putExtra("webview_url", url);
        startActivity(intent);
    }


    @Override
    public void onClickFacebook(String url) {

        openUrl(url);
    }


    @Override
    public void onClickRegister(String url) {

        // Same as openUrl but with the register title shown in the web screen.
        Intent intent = new Intent(ArtistDetailActivity.this, WebActivity.class);
        intent.putExtra("webview_url", url);
        intent.putExtra("title_string", getString(AppResources.StringRes.onboarding_register));
        startActivity(intent);
    }

    @Override
    public void onClickWriteReview(long eventId) {

        Event event;

        try {
            // If the event cannot be loaded, the tap is ignored after logging the stack trace.
            event = (Event) ModelManager.getInstance().getModel(Model.ModelType.EVENT, eventId, true);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        long currentTime = TimeUtils.getUserTimeSeconds();

        // Both values are in seconds. Before the open time, a dialog asks the user to come back.
        // At or after it, the review dialog opens for this event.
        if (currentTime < event.getReviewOpenTime()) {

            AlertDialog.Builder builder = new AlertDialog.Builder(ArtistDetailActivity.this);

            builder.setMessage(AppResources.StringRes.artist_detail_come_back_review);

            builder.setPositiveButton(getString(AppResources.StringRes.camera_ok), new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });

            builder.show();


        } else {

            ReviewDialogFragment reviewDialog = ReviewDialogFragment.newInstance(event);
            reviewDialog.show(getSupportFragmentManager(), null);
        }

    }

    @Override
    public void onClickTickets(String url) {

        Intent intent = new Intent(ArtistDetailActivity.this, WebActivity.class);
        intent.putExtra("webview_url", url);
        startActivity(intent);
    }

    @Override
    public final void onClickTwitter(String handle) {
        final String twitterUrl = "https://www.twitter.com/" + handle;
        Intent intent = new Intent(ArtistDetailActivity.this, WebActivity.class);
        intent.putExtra("webview_url", twitterUrl);
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        int id = item.getItemId();
        // The toolbar home button behaves like back and reports the item as handled.
        if (id == android.R.id.home) {
            onBackPressed();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public final void onClickEventType(long eventTypeId) {
        startActivity(EventTypeListActivity.createIntent(this, eventTypeId));
    }

}
