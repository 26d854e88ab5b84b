/*
 * Plays audio through one process-wide instance that owns two players: an Android MediaPlayer for
 * single tracks from a song list, and an AAC MultiPlayer for a live stream. A track is prepared
 * asynchronously. Its prepared callback starts a one-second timer, and the timer's ticks, together
 * with start and stop events, reach the registered PlaybackListeners through notifyListeners; when
 * no listeners are registered, a finished track advances to the next song instead. Stream titles
 * come from ICY metadata or, after attach, from a self-repeating background fetch that parses a
 * now-playing document and updates history and an ongoing notification. Most state is static and
 * shared, so init must supply a context before a START notification is built. Once attach has run,
 * a non-idle phone call stops both players.
 */
package com.bridania.master.radio;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.bridania.master.AppResources;
import com.bridania.master.discover.DiscoverItem;
import com.bridania.master.discover.DiscoverMultiActivity;
import com.bridania.master.lineup.LineupTabActivity;
import com.bridania.master.model.Artist;
import com.bridania.master.modelcore.Model;
import com.bridania.master.settings.AppSettings;
import com.bridania.master.soundcloud.SoundcloudActivity;
import com.bridania.master.soundcloud.SoundcloudRootFragment;
import com.bridania.master.soundcloud.SoundcloudSong;
import com.bridania.master.util.AppContext;
import com.bridania.master.util.AppUtils;
import com.bridania.master.util.BackgroundTask;
import com.bridania.master.util.ClassLoaderUtils;
import com.spoledge.aacdecoder.IcyURLStreamHandler;
import com.spoledge.aacdecoder.MultiPlayer;
import com.spoledge.aacdecoder.PlayerCallback;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.WeakHashMap;

import org.json.JSONArray;
import org.json.JSONException;

public class RadioPlayer {

	
	private static final String logTag = RadioPlayer.class.getSimpleName();
	
	/**
	 * Eager singleton. Its constructor registers the MediaPlayer callbacks and tries to install
	 * the ICY URL handler factory when the class loads.
	 */
	private static final RadioPlayer instance = new RadioPlayer();
	
	
	/**
	 * Overwrites the static context on every call and returns the same instance each time. That
	 * context is used only when START builds the tap intent and notification.
	 */
	public static RadioPlayer init(Context context) {
		RadioPlayer.context = context;
		return instance;
	}
	
	public static String getStreamUrl() {
		return streamUrl;
	}
	
	public static void setSoundcloudListener(SoundcloudActivity.SoundcloudListener listener) {
		RadioPlayer.soundcloudListener = listener;
	}
	
	public static SoundcloudActivity.SoundcloudListener getSoundcloudListener() {
		return soundcloudListener;
	}
	
	public static void setStreamUrl(String streamUrl) {
		RadioPlayer.streamUrl = streamUrl;
	}
	
	/**
	 * Clears the pending URL and offset together, so hasStartOffset reports false until the next
	 * play supplies a nonzero offset.
	 */
	public static void resetSource(String streamUrl) {
		RadioPlayer.streamUrl = streamUrl;
		RadioPlayer.pendingUrl = null;
		RadioPlayer.startOffset = 0;
	}

	public static long getStartOffset() {
		return startOffset;
	}
	
	/**
	 * songIndex is the position in songs that auto-advance increments and that the START
	 * notification reads; nothing here checks it against the list bounds.
	 */
	public static void setSongIndex (int index) {
		songIndex = index;
	}
	
	public static int getSongIndex() {
		return songIndex;
	}
	
	public static void setPendingIndex (int pendingIndex) {
		RadioPlayer.pendingIndex = pendingIndex;
	}
	
	public static int getPendingIndex () {
		return pendingIndex;
	}
	
	
	private static Context context;
    private static String streamUrl;
    private static SoundcloudActivity.SoundcloudListener soundcloudListener;
    
    /**
     * Track list used for auto-advance and the START notification. When it is null, auto-advance
     * is skipped.
     */
    public List<SoundcloudSong> songs;

    private static String pendingUrl;
    /**
     * Value passed to play and handed back unchanged to every listener callback; auto-advance
     * passes the next song's id here.
     */
    private static long startOffset;
    private static int songIndex = 0;
    private static int pendingIndex = -1;
    
    private String streamArtist, streamAlbum, tickerText, contentTitle, contentText;
    
    private boolean notifyEnabled;
    /**
     * True while the AAC stream has been started; read and written under the instance lock by
     * isActive, playStream and stopStream.
     */
    private boolean playerActive = false;
    
    private static ImageView artworkView = null;

    public String currentSong;
    public boolean paused = false;
    /**
     * Newest title first at index 0. Repeats are suppressed only against that head entry, so a
     * title can appear again after a different one.
     */
    public ArrayList<SongInfo> history = new ArrayList<SongInfo>();
    /**
     * An empty map switches notifyListeners from reporting events to auto-advancing through songs.
     */
    public HashMap<String, PlaybackListener> listeners = new HashMap<String, PlaybackListener>();


    /**
     * Weak so the attached listener can be collected; it starts empty, so get returns null until
     * attach runs.
     */
    private WeakReference<RadioListener> listenerRef = new WeakReference<RadioListener>(null);

    private NotificationManager notificationManager = null;
    private TelephonyManager telephonyManager = null;
    public final MediaPlayer mediaPlayer = new MediaPlayer();
    private final MultiPlayer aacPlayer = new MultiPlayer();

    /**
     * Timer and task are static and shared by all paths. Each start or stop path cancels, purges
     * and nulls them, so at most one progress timer should tick.
     */
    static Timer progressTimer;
    static TimerTask progressTask;
    
    
    /**
     * Checks on a background thread whether an artist slug resolves to a non-empty SoundCloud
     * track list, then delivers the boolean on the main thread through the callback.
     */
    public static final class SoundcloudAvailabilityTask extends AsyncTask<Object, Void, Boolean> {

        public interface AvailabilityCallback {
            void onResult(boolean hasTracks);
        }

        private String artistSlug;
        private String clientId;

        private AvailabilityCallback callback;

        public SoundcloudAvailabilityTask(String artistSlug, String clientId, AvailabilityCallback callback) {
            this.artistSlug = artistSlug;
            this.clientId = clientId;
            this.callback = callback;
        }

        @Override
        protected Boolean doInBackground(Object... params) {
            return queryAvailable();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // The callback is optional; a null callback simply drops the result.
            if (callback != null)
                callback.onResult(result);
        }

        private Boolean queryAvailable() {
            Boolean result = false;
            // Builds the resolve request from the configured API base, the artist slug and the
            // client id; a null response means the download failed.
            String response = AppUtils.downloadString(AppSettings.getInstance().getString(AppResources.StringRes.GP_SOUNDCLOUD_API_URL) + "/resolve.json?url=http://soundcloud.com/" + artistSlug + "/tracks&client_id=" + clientId);
            if (response == null) {
                result = false;
            } else {
                JSONArray songList = null;
                try {
                    // An error body returns false before any parse. A body that is not a JSON
                    // array makes the constructor throw; the exception is logged, songList stays
                    // null, and the result stays false.
                    if (response.contains("error_message"))
                        return false;
                    songList = new JSONArray(response);
                } catch (JSONException e) {
                    Log.e("SoundCloudSongListTask", "Error downloading song list.", e);
                }
                // Only an array with at least one element counts as having tracks; an empty array
                // gives false.
                if (songList != null && songList.length() > 0)
                    result = true;
            }
            return result;
        }
    }

    /**
     * Private constructor prevents instantiation
     */
    private RadioPlayer() {
        // On natural completion, returns the player to idle, stops the progress timer and sends
        // STOP with guard true, which is the only path that lets notifyListeners auto-advance.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mediaPlayer.stop();
                mediaPlayer.reset();
                if (progressTimer != null){
                    progressTimer.cancel();
                    progressTimer.purge();
                    progressTimer = null;
                } 
                if (progressTask != null) progressTask.cancel();

                notifyListeners(PlaybackListener.STOP, true);
            }
        });
        // Playback actually begins here, after prepareAsync in play. Any earlier timer is
        // cancelled first, then a new one sends PROGRESS every 1000 ms after a 1000 ms delay, and
        // START follows.
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mediaPlayer.start();

                if (progressTimer != null){
                    progressTimer.cancel();
                    progressTimer.purge();
                    progressTimer = null;
                }
                if (progressTask != null) progressTask.cancel();
                progressTask = new TimerTask() {
                    @Override
                    public void run() {
                        // Runs on the Timer's own thread, so onProgress is not called on the main
                        // thread.
                        notifyListeners(PlaybackListener.PROGRESS, false);
                    }
                };
                progressTimer = new Timer();
                progressTimer.schedule(progressTask, 1000l, 1000l);

                notifyListeners(PlaybackListener.START, false);
            }
        });
        try {
            // The JVM allows this factory to be set only once and throws an Error on a second
            // call; catching Throwable covers that. Returning null for other protocols leaves them
            // to the default handlers.
            URL.setURLStreamHandlerFactory(new URLStreamHandlerFactory()
            {
                @Override
                public URLStreamHandler createURLStreamHandler( String protocol )
                {
                    return "icy".equals( protocol ) ? new IcyURLStreamHandler() : null;
                }
            });
        }
        catch ( Throwable t )
        {
            // The ICY handler factory may already be set
        }
    }


    /**
     * Stops the live stream first so both players never play together. If a track is playing and
     * listeners exist, they get STOP with guard false, which never auto-advances. The new source
     * is then prepared asynchronously; on any exception the trace is printed and no START arrives.
     */
    public void play(final String songUrl, final long offset) {
        if (isActive())
            stopStream();
        if (mediaPlayer.isPlaying() && !listeners.isEmpty()) {
            if (progressTimer != null) {
                progressTimer.cancel();
                progressTimer.purge();
                progressTimer = null;
            }
            if (progressTask != null) progressTask.cancel();

            notifyListeners(PlaybackListener.STOP, false);
        }
        // Stored before preparing so that the START and PROGRESS callbacks report this offset.
        startOffset = offset;
        paused = false;
        try {
            mediaPlayer.reset();
            mediaPlayer.setDataSource(songUrl);
            mediaPlayer.prepareAsync();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Restarts the paused MediaPlayer without sending START. pause leaves the progress timer
     * running, so PROGRESS keeps ticking throughout.
     */
    public void resume() {
        mediaPlayer.start();
        paused = false;
    }

    public void pause() {
        mediaPlayer.pause();
        paused = true;
    }

    /**
     * reset discards the source without a completion event, so STOP goes out with guard false and
     * no auto-advance follows.
     */
    public void stop() {
        mediaPlayer.reset();
        if (progressTimer != null){
            progressTimer.cancel();
            progressTimer.purge();
            progressTimer = null;
        } 
        if (progressTask != null) progressTask.cancel();

        notifyListeners(PlaybackListener.STOP, false);
    }

    /**
     * A zero offset means no start offset was given.
     */
    public static boolean hasStartOffset() {
        return startOffset != 0;
    }

    public synchronized boolean isActive() {
        return playerActive;
    }

    /**
     * Acts as a toggle. If the stream is active, it is stopped. Otherwise, if a track is playing,
     * only the track is stopped. Otherwise the stream starts. Going from a track to the stream
     * therefore takes two calls. History and the current song are cleared in every case.
     */
    public synchronized void playStream(String streamUrl, final TitleCallback titleCallback) {
        if (isActive()) {
            stopStream();
            playerActive = false;
        }
        else if (mediaPlayer.isPlaying()) {
            stop();
        } else {
            playerActive = true;
            aacPlayer.playAsync(streamUrl);
        }
        history.clear();
        currentSong = null;
        
        // A fresh callback is installed on every call, including calls that stop playback, and it
        // captures this call's titleCallback.
        aacPlayer.setPlayerCallback(new PlayerCallback() {
            @Override
            public void playerStarted() {
            }

            @Override
            public void playerPCMFeedBuffer(boolean isPlaying, int bufSizeMs, int bufCapacityMs) {
            }

            @Override
            public void playerStopped(int perf) {
                cancelNotification();
            }

            @Override
            public void playerException(Throwable t) {
            }

            @Override
            public void playerMetadata(String key, String value) {
                // ICY titles are used only when no radio info URL is configured; otherwise
                // SongInfoTask supplies titles. If the same StreamTitle arrives twice in a row,
                // titleCallback fires twice, but history gets only one entry.
                if (key != null && key.equals("StreamTitle") && TextUtils.isEmpty(AppSettings.getInstance().getString(AppResources.StringRes.AP_RADIO_INFO_URL))) {
                    currentSong = value;
                    titleCallback.onTitle(value);
                    // The entry has null artist and album, so its searchUrl is null and both
                    // fields become empty strings.
                    if (history.isEmpty() || !history.get(0).title.equals(value))
                        history.add(0, new SongInfo(value, null, null));
                }
                // Cleared on every metadata event, whatever its key.
                streamArtist = "";
                streamAlbum = "";
            }

            @Override
            public void playerAudioTrackCreated(AudioTrack atrack) {
            }
        });
    }

    /**
     * Does nothing unless the stream is active. The notification it cancels has id 123, which
     * SongInfoTask posts.
     */
    public synchronized void stopStream() {
        if (playerActive) {
            aacPlayer.stop();
            playerActive = false;
            cancelNotification();
        }
    }
    
    
    /**
     * type is one of the PlaybackListener constants. guard is true only from the completion
     * callback, meaning the track ended by itself.
     */
    final void notifyListeners(int type, Boolean guard) {
        
        if (listeners == null || listeners.isEmpty()) {
        	// No listeners: advance to the next song when the current one completed
        	if (type == PlaybackListener.STOP && guard && songs != null) {
                // Advances only while a later song exists. For example, with 3 songs and index 1,
                // index becomes 2 and that song plays; at index 2, playback simply stops.
                if (songIndex < songs.size() - 1) {
                    songIndex++;
                    long start = songs.get(songIndex).id;
                    play (SoundcloudRootFragment.buildStreamUrl(songs.get(songIndex).streamUrl), start);
                }
        	}
        } else {
        	// For START, the notification is built and posted once per registered listener.
        	for (String key : listeners.keySet()) {
        		switch (type) {
        		case PlaybackListener.START:
        			listeners.get(key).onStart(startOffset);
        			
        			if (notifyEnabled) {
        				// Requires songs to be non-null and songIndex to be in range whenever
        				// notifications are enabled.
        				SoundcloudSong song = songs.get(songIndex);

	        			Intent resultIntent = new Intent(context, SoundcloudActivity.class);
	        			TaskStackBuilder resultBuilder = TaskStackBuilder.create(context);
	        	    	
						// The launch mode chooses the activity and parent stack opened from the
						// notification; any other mode keeps the SoundcloudActivity intent with no
						// parent stack.
						switch (AppSettings.getInstance().getLaunchMode()) {
			    			case DISCOVER:
			    				resultBuilder.addParentStack(DiscoverMultiActivity.class);
			    				resultIntent = new Intent(context, DiscoverMultiActivity.class);
			    				break;
			    			case LINEUP:
			    				resultBuilder.addParentStack(LineupTabActivity.class);
			    				resultIntent = new Intent(context, LineupTabActivity.class);
			    				break;

			    			case HOME:
			    			case WRISTBAND_WEBVIEW:
			    				// The activity class is resolved from the name in a string
			    				// resource; if it cannot be loaded, START throws
			    				// IllegalStateException instead of notifying.
			    				Class<?> landingActivity = ClassLoaderUtils.loadClassByName(context, context.getString(AppResources.StringRes.launch_landing_activity));
			    				if (landingActivity != null) {
			    					resultBuilder.addParentStack(landingActivity);
			    					resultIntent = new Intent(context, landingActivity);
			    				} else {
			    					throw new IllegalStateException("STARTUP_HANDLER launch mode MUST have R.string.launch_landing properly defined");
			    				}
			    				break;
			    			case STARTUP_HANDLER:
								Class<?> activityClazz = ClassLoaderUtils.loadClassByName(context, context.getString(AppResources.StringRes.launch_startup_handler));
								if (activityClazz != null) {
									resultBuilder.addParentStack(activityClazz);
									resultIntent = new Intent(context, activityClazz);
				    			} else {
				    				throw new IllegalStateException("STARTUP_HANDLER launch mode MUST have R.string.launch_startup_handler properly defined");
				    			}
			    				break;
			    			default:
			    				break;
			    		}
				    	    
				      resultBuilder.addNextIntent(resultIntent);
				      if (resultBuilder.getIntentCount() == 0) {
				    	  throw new IllegalStateException("No intents added to TaskStackBuilder; cannot getPendingIntent");
				      }
				      Intent[] intents = resultBuilder.getIntents();
				      // The first intent is copied and flagged so that tapping the notification
				      // clears the existing task and starts a fresh one above the home screen.
				      intents[0] = new Intent(intents[0]).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_TASK_ON_HOME);
				      // FLAG_UPDATE_CURRENT makes a repeated post with request code 0 replace the
				      // intents of the earlier pending intent.
				      PendingIntent resultPendingIntent = PendingIntent.getActivities(context, 0, intents, PendingIntent.FLAG_UPDATE_CURRENT);


		    		  NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		    		  builder.setSmallIcon(AppResources.DrawableRes.status_bar_ic);
		    		  builder.setContentTitle("Playing " + AppSettings.getInstance().getString(AppResources.StringRes.GP_FESTIVAL_NAME) + " radio");
		    		  builder.setContentText(song.title + " by " + song.user.username);
		    		  builder.setContentIntent(resultPendingIntent);

		    		  NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		    		  // Uses id 1000, while the stream notification uses 123; cancelNotification
		    		  // cancels only 123.
		    		  notificationManager.notify(1000, builder.build());
        			}
        			
        			break;
        		case PlaybackListener.STOP:
        			listeners.get(key).onStop(startOffset, guard);
        			break;
        		case PlaybackListener.PROGRESS:
        			// getCurrentPosition reports milliseconds into the current track.
        			listeners.get(key).onProgress(startOffset, mediaPlayer.getCurrentPosition());
        			break;
        		}
        	}
        }
    }
    
    
    /**
     * notificationManager is set only by attach, so before attach this does nothing.
     */
    private void cancelNotification() {
        if (notificationManager != null) notificationManager.cancel(123);
    }

    /**
     * Now-playing entry kept in history. Equality covers title, artist and album only.
     */
    static public final class SongInfo {
        public String title;
        public String artist;
        public String album;

        // Derived or external
        public String displayName = null;
        public String searchUrl;

        SongInfo(String songTitle, String songArtist, String songAlbum) {
            title = songTitle;
            artist = songArtist;
            album = songAlbum;
            // The search URL is built only when both artist and title are present, with spaces
            // turned into plus signs; for example, artist "A B" and title "C" give the term
            // "A+B+C". It is computed before nulls are normalized.
            if (artist != null && title != null) {
                searchUrl = "http://itunes.apple.com/search?term=" + artist.replaceAll(" ", "+") + "+" + title.replaceAll(" ", "+");
            } else {
                searchUrl = null;
            }
            // Nulls become empty strings so that equals and hashCode can call methods on the
            // fields without null checks.
            if (title == null) title = "";
            if (artist == null) artist = "";
            if (album == null) album = "";
        }

        /**
         * Creating of songs from fetched and parsed info - ARRANGEMENT IS HERE
         */
        public static SongInfo create(String title, String artist, String album) {
            return new SongInfo(title, artist, album);
        }

        @Override
        public final boolean equals(Object o) {
            boolean result = false;
            if (o != null && o instanceof SongInfo) {
                SongInfo rhs = (SongInfo) o;
                if (rhs == null) {
                    result = true;
                } else {
                    result = title.equals(rhs.title) && artist.equals(rhs.artist) && album.equals(rhs.album);
                }
            }
            return result;
        }

        @Override
        public final int hashCode() {
            // A sum of the same three fields that equals compares, so equal entries hash alike.
            return title.hashCode() + artist.hashCode() + album.hashCode();
        }

        @Override
        public final String toString() {
            return "{" + displayName + ", " + searchUrl + "}";
        }
    }


    public interface TitleCallback {
        public void onTitle(String title);
    }
    
    /**
     * The int constants are the type values passed to notifyListeners.
     */
    public interface PlaybackListener {
    	public static final int START = 0;
    	public static final int PROGRESS = 1;
    	public static final int STOP = 2;
    	
    	
    	void onStart(long intentOffset);
    	boolean onProgress(long intentOffset, int position);
    	void onStop(long intentOffset, boolean complete);
    }
    
    
    public interface RadioListener {
        /**
         * Passes the current RadioPlayer.SongInfo
         *
         * @param newSongInfo       current RadioPlayer.SongInfo, can be null if stream down detected
         * @param songAlreadyPlayed boolean value if this song was played before
         */
        public void onSongChanged(SongInfo newSongInfo, boolean songAlreadyPlayed);

        public void runOnUiThread(Runnable runnable);

        public Context getContext();
    }
    
    /**
     * Fetches the current song in the background, then updates history, the notification and the
     * listener, and queues a new copy of itself. The result is a polling loop that runs while the
     * stream is active and the listener is alive; no delay between polls is added here.
     */
    final class SongInfoTask extends BackgroundTask {
        @Override
        public Object runInBackground(Object... input) {
            return fetchSong();
        }


        @Override
        protected void onPostExecute(Object output) {
            super.onPostExecute(output);
            SongInfo currentSong = (SongInfo) output;
            RadioListener listener = listenerRef.get();
            // Null means no info URL, no stream, or a failed parse. The listener hears null with
            // songAlreadyPlayed true, and polling ends because rescheduling happens only in the
            // other branch.
            if (currentSong == null) {
                if (listener != null) {
                    listener.onSongChanged(currentSong, true);
                }
            } else {
                // An album of "@nonmusic", in any case, skips history, notification and the
                // listener update, but polling still continues.
                if (!"@nonmusic".equalsIgnoreCase(currentSong.album)) {
                    // Compared only with the head of history; an empty history passes null, which
                    // equals treats as not the same song.
                    boolean songExist = currentSong.equals(history.isEmpty() ? null : history.get(0));
                    tickerText = "Radio is playing";
                    contentTitle = "Now Playing on Radio";
                    contentText = "by";
                    if (!songExist) {
                        if (listener != null) {
                            // Posted only after attach has set the manager and while the stream is
                            // active. It uses id 123, so stopStream removes it.
                            if (notificationManager != null && isActive()) {
                            	Notification notification = new NotificationCompat.Builder(listener.getContext())
                                        .setSmallIcon(AppResources.DrawableRes.status_bar_ic).setTicker(tickerText).setOngoing(true)
                                        .setContentTitle(contentTitle).setContentText(currentSong.title + " " + contentText + " " + currentSong.artist)
                                        .setContentIntent(PendingIntent.getActivity(listener.getContext(), 0, RadioActivity.createIntent(listener.getContext()), PendingIntent.FLAG_UPDATE_CURRENT))
                                        .build();
                                notificationManager.notify(123, notification);
                            }
                            // A new song enters history only while a listener is still attached.
                            history.add(0, currentSong);
                        }
                    }
                    if (listener != null && isActive()) {
                        listener.onSongChanged(currentSong, songExist);
                    }
                }
                // Re-polling needs both a live listener and an active stream, so stopping the
                // stream ends the loop after the current fetch.
                if (listener != null && isActive()) {
                    // Poll again for the next song
                    listener.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AppUtils.executeTask(new SongInfoTask(), new Object[0]);
                        }
                    });
                }
            }
        }

        private SongInfo fetchSong() {
            SongInfo song = null;
            String radioInfoUrl = AppSettings.getInstance().getString(AppResources.StringRes.AP_RADIO_INFO_URL);
            if (radioInfoUrl == null || radioInfoUrl.isEmpty()) {
                return song;    // Returning null as a signal the assumption is stream is down
            }

            InputStream stream = AppUtils.openStream(radioInfoUrl);

            if (stream != null) {
                RadioParser parser = null;
                // An integer setting chooses the parser: OSL uses RadioOslParser, and every other
                // mode uses the XML parser.
                switch (AppSettings.ParseMode.fromSetting(AppSettings.getInstance().getInt(AppResources.IntegerRes.GP_RADIO_PARSE_MODE))) {
                    case DEFAULT:
                        parser = new RadioXmlParser();
                        break;
                    case OSL:
                        parser = new RadioOslParser();
                        break;
                    default:
                        parser = new RadioXmlParser();
                }
                try {
                    // A parser exception is printed and leaves song null, which the caller treats
                    // as the stream being down.
                    song = parser.parse(stream);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return song;
        }
    }
    
	/**
	 * Cache of availability per artist id. Entries last only while something else still references
	 * the key string; after that, the id counts as unchecked again.
	 */
	private static final WeakHashMap<String, Boolean> soundcloudAvailability = new WeakHashMap<String, Boolean>();

    /**
     * Only artist items are considered. Ids already cached are skipped, and an empty SoundCloud
     * name is cached as false at once. Other names start a task on the thread pool, and its
     * callback caches the result on the main thread. An id is therefore uncached while its query
     * is running, so a second call in that window queries it again.
     */
    public static void checkSoundcloudAvailability(List<DiscoverItem> discoverables) {
        for (final DiscoverItem discoverItem : discoverables) {
            if (discoverItem.getModelType().equals(Model.ModelType.ARTIST)) {
	            final Artist artist = (Artist) discoverItem;
	            String soundcloudName = artist.soundcloudName;
	            final String id = String.valueOf(artist.getId());
	
	            if (!soundcloudAvailability.containsKey(id)) {
	                if ( (soundcloudName == null) || (soundcloudName.equals("")) ) {
	                    soundcloudAvailability.put(id, false);
	                } else {
	                    SoundcloudAvailabilityTask availabilityTask = new SoundcloudAvailabilityTask(soundcloudName, 
	                    		AppSettings.getInstance().getString(AppResources.StringRes.GP_KEYS_SOUNDCLOUD_CLIENT_ID), 
	                            new SoundcloudAvailabilityTask.AvailabilityCallback() {
	                                @Override
	                                public void onResult(boolean hasTracks) {
	                                    if (!hasTracks) {
	                                        soundcloudAvailability.put(id, false);
	                                    } else {
	                                        soundcloudAvailability.put(id, true);
	                                    }
	                                }
	                            });
	                    availabilityTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	                }
	            }
            }
        }
    }

    public static boolean isSoundcloudChecked(String id) {
        return soundcloudAvailability.containsKey(id);
    }

    public static boolean isSoundcloudAvailable(String id) {
        // An id that is unknown or still pending reads as false.
        return soundcloudAvailability.containsKey(id) ? soundcloudAvailability.get(id) : false;
    }
    
    
	/**
	 * The managers and the phone-state listener are set up only on the first call. Every call
	 * replaces the weak listener and starts a new song-info fetch.
	 */
	public final void attach(final RadioListener listener) {
        if (notificationManager == null) {
            // Uses AppContext.appContext rather than the context given to init.
            notificationManager = (NotificationManager) AppContext.appContext.getSystemService(Context.NOTIFICATION_SERVICE);
            telephonyManager = (TelephonyManager) AppContext.appContext.getSystemService(Context.TELEPHONY_SERVICE);
            telephonyManager.listen(new PhoneStateListener() {
                @Override
                public void onCallStateChanged(int aState, String aIncomingNumber) {
                    super.onCallStateChanged(aState, aIncomingNumber);
                    // Any non-idle call state, ringing or off-hook, stops both the track and the
                    // stream. STOP carries guard false here, so no auto-advance happens.
                    if (aState != TelephonyManager.CALL_STATE_IDLE) {
                        // Call state not idle, stop all audio
                        mediaPlayer.reset();
                        if (progressTimer != null){
                            progressTimer.cancel();
                            progressTimer.purge();
                            progressTimer = null;
                        } 
                        if (progressTask != null) progressTask.cancel();

                        notifyListeners(PlaybackListener.STOP, false);
                        paused = false;
                        // Also cancels the stream notification when the stream was active.
                        stopStream();
                    }
                }
            }, PhoneStateListener.LISTEN_CALL_STATE);
        }
        listenerRef = new WeakReference<RadioListener>(listener);
        AppUtils.executeTask(new SongInfoTask(), new Object[0]);
    }
    
}
