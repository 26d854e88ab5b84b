/*
 * Hosts the user's own schedule screen and serves as its fragment's ScheduleListener, turning the
 * fragment's callbacks into navigation. onCreate sets the title, locks the drawers, and picks
 * either ScheduleSharingFragment or MyScheduleFragment according to the sharing feature flag,
 * adding the chosen fragment on a fresh start only. The callbacks open the lineup tabs, a grid
 * view, a web page for tickets or the artist details, or show a dialog that leads to settings for
 * a Facebook login.
 */
package com.bridania.master.lineup.schedule;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.bridania.master.AppResources;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.grid.GridViewActivity;
import com.bridania.master.settings.AppSettings;
import com.bridania.master.lineup.LineupTabActivity;
import com.bridania.master.lineup.artist.ArtistDetailActivity;
import com.bridania.master.lineup.schedule.v2.ScheduleSharingFragment;
import com.bridania.master.settings.SettingsActivity;
import com.bridania.master.web.WebActivity;

public class MyScheduleActivity extends BaseActivity implements MyScheduleFragment.ScheduleListener {

    // -------------------------------------------------------------------------
    // Public
    // -------------------------------------------------------------------------

    public static Intent createIntent(final Context context) {
        // Explicit intent with no extras, for opening this screen.
        return new Intent(context, MyScheduleActivity.class);
    }


    // -------------------------------------------------------------------------
    // Lifecycle callbacks
    // -------------------------------------------------------------------------

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(AppResources.StringRes.AP_LINEUP_TITLE_MY_SCHEDULE);
        // Drawers stay locked on this screen.
        setDrawersLocked(true);

        Fragment fragment;
        // A fragment is built on every create, but after a restore it is discarded because the
        // restored one is already in place.
        if(AppSettings.getInstance().getBoolean(AppResources.FeatureFlag.GP_SHARING_SCHEDULE_ENABLED)){
            fragment = ScheduleSharingFragment.newInstance();
        }else{
            fragment = MyScheduleFragment.newInstance();
        }

        // Adding only on a fresh start keeps a single copy of the fragment after a restore.
        if (savedInstanceState == null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(AppResources.IdRes.content_frame, fragment);
            ft.commit();
        }
    }

    @Override
    public void onClickLineup() {
        final Intent intent = LineupTabActivity.createIntent(this);
        this.startActivity(intent);
    }

    @Override
    public final void showFacebookLoginDialog() {

        // The dialog is not cancelable, so only its buttons close it; the positive button opens
        // settings and the negative one only dismisses.
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(AppResources.StringRes.facebook_login_title_dialog);
        builder.setMessage(AppResources.StringRes.facebook_login_message_dialog);
        builder.setCancelable(false);

        builder.setPositiveButton(AppResources.StringRes.facebook_login_button_dialog, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(final DialogInterface dialog, final int which) {
                startActivity(SettingsActivity.createIntent(MyScheduleActivity.this));
            }
        });
        builder.setNegativeButton(AppResources.StringRes.sync_cancel_button_dialog, null);
        builder.show();
    }


    @Override
    public final void onGridClicked(int id) {
        // The id is passed unchanged to the grid screen.
        startActivity(GridViewActivity.createIntent(MyScheduleActivity.this, id));
    }

		@Override
		public void onClickTickets(String ticketsUrl) {
				// Opens the tickets URL in the in-app web screen, passing "TICKETS" as its second
				// argument.
				startActivity(WebActivity.createIntent(this, ticketsUrl, "TICKETS"));
		}


		@Override
    public final void onArtistClicked(long artistId, long stageId) {
        // Both the artist id and the stage id are forwarded to the detail screen.
        startActivity(ArtistDetailActivity.createIntent(this, artistId, stageId));
    }


}
