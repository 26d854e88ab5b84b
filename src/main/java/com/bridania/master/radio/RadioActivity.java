/*
 * Drives the radio screen from the shared RadioPlayer. It sets the stream address once from app
 * settings, attaches itself as the player's listener, and redraws the toggle, the now-playing text
 * and the history from the player's state whenever playback starts, a title arrives or the song
 * changes. The player's currentSong field is written here in onSongChanged and read back in
 * showSongs.
 */
package com.bridania.master.radio;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.bridania.master.AppResources;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.settings.AppSettings;

/**
 * The festival's live radio: a play/stop toggle for the stream, the song now playing and the
 * songs played before it.
 */
public class RadioActivity extends BaseActivity implements RadioPlayer.RadioListener {

    private RadioPlayer player;
    private ToggleButton playButton;
    private TextView nowPlaying;
    private ArrayAdapter<String> historyAdapter;

    public static Intent createIntent(Context context) {
        return new Intent(context, RadioActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.LayoutIds.radio_activity);
        setTitle(AppResources.StringRes.radio_title);
        // The stream address is held on RadioPlayer itself, so it is read from settings only while
        // unset, and a later screen keeps the address already there.
        if (RadioPlayer.getStreamUrl() == null) {
            RadioPlayer.setStreamUrl(AppSettings.getInstance().getString(AppResources.StringRes.AP_RADIO_STREAM_URL));
        }
        player = RadioPlayer.init(this);
        playButton = (ToggleButton) findViewById(AppResources.IdRes.radio_play_btn);
        nowPlaying = (TextView) findViewById(AppResources.IdRes.radio_now_playing_txt);
        historyAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        ((ListView) findViewById(AppResources.IdRes.radio_history_list)).setAdapter(historyAdapter);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title callback redraws through runOnUiThread, because showSongs touches
                // views.
                player.playStream(RadioPlayer.getStreamUrl(), new RadioPlayer.TitleCallback() {
                    @Override
                    public void onTitle(String title) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showSongs();
                            }
                        });
                    }
                });
                // The info feed is polled only while the stream plays, so Play starts the poll.
                if (player.isActive()) player.attach(RadioActivity.this);
                // Redraws right away so the toggle matches whether the player actually became
                // active.
                showSongs();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Attaches and redraws on every resume, so anything that changed while the screen was
        // hidden shows at once.
        player.attach(this);
        showSongs();
    }

    /**
     * Rebuilds the whole view from the player: the history list is cleared and refilled on each
     * call, and the now-playing text stays blank while the player is inactive, even if currentSong
     * is set. A song with an empty artist shows only its title; otherwise title Intro and artist
     * Band show as "Intro - Band".
     */
    private void showSongs() {
        playButton.setChecked(player.isActive());
        nowPlaying.setText(player.isActive() && player.currentSong != null ? player.currentSong : "");
        historyAdapter.clear();
        for (RadioPlayer.SongInfo song : player.history) {
            historyAdapter.add(song.artist.isEmpty() ? song.title : song.title + " - " + song.artist);
        }
    }

    @Override
    public void onSongChanged(RadioPlayer.SongInfo newSongInfo, boolean songAlreadyPlayed) {
        // A null song keeps the previous title but still triggers a redraw.
        if (newSongInfo != null) {
            player.currentSong = newSongInfo.title;
        }
        showSongs();
    }

    @Override
    public Context getContext() {
        return this;
    }
}
