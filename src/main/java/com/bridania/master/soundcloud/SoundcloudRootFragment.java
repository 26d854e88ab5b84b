/*
 * Fetches a SoundCloud user's tracks with an AsyncTask and lists them. Taps drive the shared
 * RadioPlayer: it receives the whole list as its songs and the tapped index, and plays the track's
 * stream address with the client id appended. While resumed, the fragment registers itself as a
 * playback listener under its class name and updates the now-playing label from start and stop
 * events. The label also shows loading, paused and no-tracks messages.
 */
package com.bridania.master.soundcloud;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bridania.master.AppResources;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.settings.AppSettings;
import com.bridania.master.radio.RadioPlayer;
import com.bridania.master.util.AppUtils;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists a SoundCloud user's tracks and plays the one tapped through RadioPlayer; tapping the
 * playing track pauses or resumes it.
 */
public class SoundcloudRootFragment extends BaseFragment implements RadioPlayer.PlaybackListener {

    private static final String ARG_USERNAME = "username";

    /**
     * Filled when TracksTask finishes; its positions are the indexes that RadioPlayer's song index
     * refers to.
     */
    private ArrayAdapter<SoundcloudSong> adapter;
    private TextView nowPlaying;

    public static SoundcloudRootFragment newInstance(String username) {
        SoundcloudRootFragment fragment = new SoundcloudRootFragment();
        Bundle args = new Bundle();
        args.putString(ARG_USERNAME, username);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * A track's stream address with the app's client id, as the SoundCloud API wants it.
     */
    public static String buildStreamUrl(String streamUrl) {
        // Appends "?client_id=" and the key, so the given address must not already carry a query.
        return streamUrl + "?client_id=" + AppSettings.getInstance().getString(AppResources.StringRes.GP_KEYS_SOUNDCLOUD_CLIENT_ID);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(AppResources.LayoutIds.soundcloud_root_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        nowPlaying = (TextView) view.findViewById(AppResources.IdRes.soundcloud_now_playing);
        ListView list = (ListView) view.findViewById(AppResources.IdRes.soundcloud_list);
        adapter = new ArrayAdapter<SoundcloudSong>(getActivity(), android.R.layout.simple_list_item_1);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View item, int position, long id) {
                onSongClicked(position);
            }
        });
        // Runs on every view creation, so a recreated view fetches the list again.
        AppUtils.executeTask(new TracksTask(), getArguments().getString(ARG_USERNAME));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Keyed by class name, so a later instance replaces an earlier one's entry; removed in
        // onPause, so a paused fragment gets no events.
        RadioPlayer.init(getActivity()).listeners.put(SoundcloudRootFragment.class.getName(), this);
    }

    @Override
    public void onPause() {
        super.onPause();
        RadioPlayer.init(getActivity()).listeners.remove(SoundcloudRootFragment.class.getName());
    }

    private void onSongClicked(int position) {
        RadioPlayer player = RadioPlayer.init(getActivity());
        // A tap on the current track pauses it while it plays and resumes it while paused. Any
        // other tap, or the first one before songs is set, hands over the list and plays from
        // offset 0.
        if (position == RadioPlayer.getSongIndex() && player.songs != null && player.mediaPlayer.isPlaying()) {
            player.pause();
            nowPlaying.setText(AppResources.StringRes.soundcloud_paused);
        } else if (position == RadioPlayer.getSongIndex() && player.songs != null && player.paused) {
            player.resume();
            nowPlaying.setText(adapter.getItem(position).title);
        } else {
            SoundcloudSong song = adapter.getItem(position);
            // The whole list is handed over, not just one song, so the player can address tracks
            // by index.
            player.songs = allSongs();
            RadioPlayer.setSongIndex(position);
            player.play(buildStreamUrl(song.streamUrl), 0);
            // onStart replaces this text with the title once playback begins.
            nowPlaying.setText(AppResources.StringRes.soundcloud_loading);
        }
    }

    private List<SoundcloudSong> allSongs() {
        List<SoundcloudSong> songs = new ArrayList<SoundcloudSong>();
        for (int i = 0; i < adapter.getCount(); i++) {
            songs.add(adapter.getItem(i));
        }
        return songs;
    }

    @Override
    public void onStart(long intentOffset) {
        // The null check covers events before the view exists, and the count check keeps the index
        // inside the list, e.g. before the tracks have loaded.
        if (nowPlaying != null && adapter.getCount() > RadioPlayer.getSongIndex()) {
            nowPlaying.setText(adapter.getItem(RadioPlayer.getSongIndex()).title);
        }
    }

    @Override
    public boolean onProgress(long intentOffset, int position) {
        // Progress is not shown; this method only returns true.
        return true;
    }

    @Override
    public void onStop(long intentOffset, boolean complete) {
        if (nowPlaying != null) {
            // Posted through the view, so the text is cleared on the UI thread whichever thread
            // reports the stop.
            nowPlaying.post(new Runnable() {
                @Override
                public void run() {
                    nowPlaying.setText("");
                }
            });
        }
    }

    /**
     * Fetches the user's tracks from the resolve API.
     */
    private final class TracksTask extends AsyncTask<String, Void, List<SoundcloudSong>> {
        @Override
        protected List<SoundcloudSong> doInBackground(String... usernames) {
            // Asks the resolve endpoint for the user's tracks page, with the username inserted as
            // it is, unencoded.
            String response = AppUtils.downloadString(AppSettings.getInstance().getString(AppResources.StringRes.GP_SOUNDCLOUD_API_URL)
                    + "/resolve.json?url=http://soundcloud.com/" + usernames[0] + "/tracks&client_id="
                    + AppSettings.getInstance().getString(AppResources.StringRes.GP_KEYS_SOUNDCLOUD_CLIENT_ID));
            try {
                // A failed download and bad JSON both give null, which onPostExecute shows as no
                // tracks.
                return response == null ? null : SoundcloudSong.parse(response);
            } catch (JSONException e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(List<SoundcloudSong> songs) {
            // The task can finish after the fragment has left its activity; this return keeps it
            // from touching that fragment's views and adapter.
            if (!isAdded()) {
                return;
            }
            if (songs == null || songs.isEmpty()) {
                nowPlaying.setText(AppResources.StringRes.soundcloud_no_tracks);
            } else {
                // addAll adds to whatever the adapter already holds.
                adapter.addAll(songs);
            }
        }
    }
}
