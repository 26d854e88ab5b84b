/*
 * Tests the SoundCloud screen against a local FestBackend: GP_SOUNDCLOUD_API_URL points at it,
 * RadioRoutes.tracks maps a user name to the JSON track list the backend returns, and the activity
 * is opened for that user. One test taps a track and checks that RadioPlayer's media player got
 * that track's stream URL; the other opens a user with no entry and checks the empty-state
 * message. The looper is paused, so results posted to the main thread show up only as it is
 * advanced.
 */
package com.bridania.master.radio;

import static com.bridania.master.MainLooper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;

import com.bridania.backend.FestBackend;
import com.bridania.backend.RadioRoutes;
import com.bridania.master.AppResources;
import com.bridania.master.settings.AppSettings;
import com.bridania.master.soundcloud.SoundcloudActivity;
import com.bridania.master.soundcloud.SoundcloudRootFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class SoundcloudTest {

    private FestBackend backend;

    @After
    public void stop() {
        // Each test starts its own backend; stopping it here frees it even when an assertion
        // fails.
        backend.stop();
    }

    @Test
    public void listsTheUsersTracksAndPlaysTheOneTapped() throws Exception {
        backend = FestBackend.start(File.createTempFile("package", ".json"));
        AppSettings.getPreferences().putString("GP_SOUNDCLOUD_API_URL", backend.baseUrl());
        // List positions follow this array's order, so position 1 is Pig Race.
        RadioRoutes.tracks.put("fairradio", new JSONArray()
                .put(new JSONObject().put("id", 1).put("title", "Opening Day").put("stream_url", backend.baseUrl() + "/tracks/1/stream"))
                .put(new JSONObject().put("id", 2).put("title", "Pig Race").put("stream_url", backend.baseUrl() + "/tracks/2/stream")));
        // The expected URL is computed with the same buildStreamUrl the screen uses, so the two
        // compare equal.
        String url = SoundcloudRootFragment.buildStreamUrl(backend.baseUrl() + "/tracks/2/stream");
        // ShadowMediaPlayer only plays data sources registered with media info, here 60000 ms long
        // with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 0));

        SoundcloudActivity activity = Robolectric.buildActivity(SoundcloudActivity.class,
                SoundcloudActivity.createIntent(RuntimeEnvironment.getApplication(), "fairradio")).setup().get();
        ListView list = activity.findViewById(AppResources.IdRes.soundcloud_list);
        // The track list is fetched asynchronously and stays empty until the response arrives.
        waitFor(() -> list.getAdapter().getCount() > 0);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Pig Race", list.getAdapter().getItem(1).toString());

        shadowOf(list).performItemClick(1);
        assertEquals(DataSource.toDataSource(url), shadowOf(RadioPlayer.init(activity).mediaPlayer).getDataSource());
        // The song index follows the tapped list position, 1.
        assertEquals(1, RadioPlayer.getSongIndex());
    }

    @Test
    public void aUserWithoutTracksShowsNoTracks() throws Exception {
        backend = FestBackend.start(File.createTempFile("package", ".json"));
        AppSettings.getPreferences().putString("GP_SOUNDCLOUD_API_URL", backend.baseUrl());
        SoundcloudActivity activity = Robolectric.buildActivity(SoundcloudActivity.class,
                SoundcloudActivity.createIntent(RuntimeEnvironment.getApplication(), "nobody")).setup().get();
        android.widget.TextView status = activity.findViewById(AppResources.IdRes.soundcloud_now_playing);
        // The status text stays empty until the fetch has finished.
        waitFor(() -> status.getText().length() > 0);
        assertEquals(activity.getString(AppResources.StringRes.soundcloud_no_tracks), status.getText().toString());
    }
}
