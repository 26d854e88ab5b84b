/*
 * Tests the radio screen against a local FestBackend whose /stream titles come from
 * RadioRoutes.streamTitles and whose now-playing feed comes from RadioRoutes.nowPlaying, and tests
 * RadioXmlParser on its own. The looper runs in paused mode, so work posted to the main thread
 * runs only as the looper is advanced. RadioPlayer is shared static state, so the @After method
 * stops its stream, clears its stream URL and stops the backend before the next test.
 */
package com.bridania.master.radio;

import static com.bridania.master.MainLooper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.TextView;

import com.bridania.backend.FestBackend;
import com.bridania.backend.RadioRoutes;
import com.bridania.master.AppResources;
import com.bridania.master.settings.AppSettings;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class RadioActivityTest {

    private FestBackend backend;

    @After
    public void stop() {
        // Stops any stream left playing, even when a test failed partway through.
        RadioPlayer.init(null).stopStream();
        RadioPlayer.setStreamUrl(null);
        if (backend != null) {
            backend.stop();
        }
    }


    @Test
    public void playShowsTheStreamTitleAndStopEndsTheStream() throws Exception {
        backend = FestBackend.start(File.createTempFile("package", ".json"));
        // streamTitles is static and outlives a test, so it is cleared before adding this test's
        // title.
        RadioRoutes.streamTitles.clear();
        RadioRoutes.streamTitles.add("Blue Ribbon Polka");
        AppSettings.getPreferences().putString("AP_RADIO_STREAM_URL", backend.baseUrl() + "/stream");
        // With an empty info URL the now-playing text has to come from the stream's own title.
        AppSettings.getPreferences().putString("AP_RADIO_INFO_URL", "");

        final RadioActivity activity = Robolectric.buildActivity(RadioActivity.class).setup().get();
        final TextView nowPlaying = activity.findViewById(AppResources.IdRes.radio_now_playing_txt);
        activity.findViewById(AppResources.IdRes.radio_play_btn).performClick();
        // Playback and title reading happen off the main thread, so the text is polled rather than
        // read at once.
        waitFor(() -> "Blue Ribbon Polka".contentEquals(nowPlaying.getText()));

        assertEquals("Blue Ribbon Polka", nowPlaying.getText().toString());
        assertEquals("Blue Ribbon Polka", RadioPlayer.init(activity).history.get(0).title);
        // A second tap on the same button stops playback.
        activity.findViewById(AppResources.IdRes.radio_play_btn).performClick();
        assertFalse(RadioPlayer.init(activity).isActive());
    }

    @Test
    public void theInfoFeedNamesTheSongWhileTheStreamPlays() throws Exception {
        backend = FestBackend.start(File.createTempFile("package", ".json"));
        RadioRoutes.streamTitles.clear();
        // Set only to show that this title is not used once an info URL is given.
        RadioRoutes.streamTitles.add("ignored while a feed is set");
        // The first two fields are the title and artist the asserts below expect.
        RadioRoutes.nowPlaying = new String[] {"Harvest Moon", "The Balers", "Fields"};
        AppSettings.getPreferences().putString("AP_RADIO_STREAM_URL", backend.baseUrl() + "/stream");
        AppSettings.getPreferences().putString("AP_RADIO_INFO_URL", backend.baseUrl() + "/nowplaying.xml");

        final RadioActivity activity = Robolectric.buildActivity(RadioActivity.class).setup().get();
        final TextView nowPlaying = activity.findViewById(AppResources.IdRes.radio_now_playing_txt);
        activity.findViewById(AppResources.IdRes.radio_play_btn).performClick();
        // The stand-in stream ends after its title, and its end removes the notification: let it
        // end before the feed's answer reaches the main looper.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if ("MultiPlayer".equals(thread.getName())) {
                // Waits at most 2 s per player thread, so a thread that keeps running cannot hang
                // the test.
                thread.join(2000);
            }
        }
        waitFor(() -> "Harvest Moon".contentEquals(nowPlaying.getText()));

        assertEquals("Harvest Moon", nowPlaying.getText().toString());
        assertEquals("The Balers", RadioPlayer.init(activity).history.get(0).artist);
        // The player's notification is posted under id 123, and its text joins title and artist
        // with " by ".
        Notification posted = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(123);
        assertEquals("Harvest Moon by The Balers", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // Stop, then Play again: the last stream's song is gone until the feed names the next one.
        RadioRoutes.nowPlaying = new String[] {"Corn Row Reel", "The Balers", "Fields"};
        activity.findViewById(AppResources.IdRes.radio_play_btn).performClick();
        activity.findViewById(AppResources.IdRes.radio_play_btn).performClick();
        // Checked before any waiting, so the restart tap itself cleared the old song.
        assertEquals("", nowPlaying.getText().toString());
        waitFor(() -> "Corn Row Reel".contentEquals(nowPlaying.getText()));
    }

    @Test
    public void xmlFeedGivesTheLastSongAndTheLabelStandsInForAMissingAlbum() throws Exception {
        // Two songs with differently cased tags; the parser keeps the last one, and its empty
        // ALBUM is filled from LABEL.
        String xml = "<NowPlaying><SONG><TITLE>Old</TITLE><ARTIST>A</ARTIST><ALBUM>X</ALBUM></SONG>"
                + "<song><title>New</title><artist>B</artist><album></album><label>Fair Records</label></song></NowPlaying>";
        RadioPlayer.SongInfo song = new RadioXmlParser().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
        assertEquals("New", song.title);
        assertEquals("B", song.artist);
        assertEquals("Fair Records", song.album);
        // Truncated XML gives null instead of throwing.
        assertTrue(new RadioXmlParser().parse(new ByteArrayInputStream("<x".getBytes(StandardCharsets.UTF_8))) == null);
    }
}
