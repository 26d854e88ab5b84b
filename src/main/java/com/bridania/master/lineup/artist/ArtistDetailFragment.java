/*
 * Fills the shared profile screen from ProfileFragment with one artist's data. onAttach loads the
 * artist and its stored like using the id from the arguments. onViewCreated builds the header, a
 * schedule section with an event row and an action row for each event, and the about section, then
 * sets up the tabs. Taps go to the host activity through ArtistDetailListener, except likes, which
 * are saved here, and Read more, which opens ArtistBioActivity. When the artist cannot be loaded,
 * the view stays empty and the profile is not likeable.
 */
package com.bridania.master.lineup.artist;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.bridania.master.AppResources;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseManager;
import com.bridania.master.likes.ArtistLikesTableHolder;
import com.bridania.master.lineup.event.EventListItem;
import com.bridania.master.lineup.event.EventLoadResult;
import com.bridania.master.model.Artist;
import com.bridania.master.model.Event;
import com.bridania.master.model.EventDao;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelManager;
import com.bridania.master.profile.ArtistInfo;
import com.bridania.master.profile.ProfileFragment;
import com.bridania.master.settings.AppSettings;
import com.bridania.master.util.AppUtils;
import com.bridania.master.util.ImageLoader;

import java.util.ArrayList;

/**
 * Artist profile: the artist's events (each with its My Schedule toggle, stage, reviews, review
 * writing and event type), the bio with the SoundCloud link, sharing, and the like button.
 */
public class ArtistDetailFragment extends ProfileFragment {

    /**
     * The host activity must implement this interface, because onAttach casts it. These methods
     * are called for taps on stage rows, reviews, review writing, event type and SoundCloud.
     */
    public interface ArtistDetailListener {
        void onClickStage(long stageId);

        void onClickParticipants(long eventId);

        void onClickReviews(long eventId);

        void onClickWriteReview(long eventId);

        void onClickEventType(long eventTypeId);

        void onClickSoundcloud(String userName);

        void onClickLink(String url);

        void onClickWebsite(String url);

        void onClickVideo(String url);

        void onClickFacebook(String url);

        void onClickRegister(String url);

        void onClickTickets(String url);

        void onClickTwitter(String handle);

        void openUrl(String url);
    }

    protected Artist artist;
    protected ArtistLikesTableHolder likes;
    protected ArtistDetailListener listener;

    /**
     * The ids go in the arguments bundle so the fragment can be recreated with them.
     */
    public static ArtistDetailFragment newInstance(long artistId, long eventId) {
        ArtistDetailFragment fragment = new ArtistDetailFragment();
        Bundle args = new Bundle();
        args.putLong("artist_id", artistId);
        args.putLong("event_id", eventId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host that does not implement ArtistDetailListener fails here with ClassCastException.
        listener = (ArtistDetailListener) activity;
        try {
            // Any failure here, including a null artist, is only printed. artist may then stay
            // null, which onViewCreated and isLikeable check.
            artist = (Artist) ModelManager.getInstance().getModel(Model.ModelType.ARTIST, getArguments().getLong("artist_id"), true);
            likes = new ArtistLikesTableHolder(artist.getId());
            // Copies the stored like into ProfileFragment's liked field.
            liked = likes.liked;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // When no artist was loaded, the profile keeps its empty layout.
        if (artist == null) {
            return;
        }
        // An artist without an event type gets an empty subtitle.
        setHeaderDetails(artist.getName(), artist.eventType != null ? artist.eventType.name : "", null);
        showLikes();
        new ImageLoader().displayImage(artist.imageUrl, new HeaderHolder(view.findViewById(AppResources.IdRes.profile_display_container)).backgroundImage);

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        Database db = DatabaseManager.getAppDatabase();
        ImageLoader imageLoader = new ImageLoader();
        // The events come from the artist's event ids in the app database.
        EventLoadResult events = EventLoadResult.load(EventDao.getEventIdsForArtist(db, artist.getId()), db);
        for (final Event event : events.events) {
            View row = inflater.inflate(AppResources.LayoutIds.event_list_item, null);
            EventListItem.bind(new EventListItem.ViewHolder(row), event, artist, db, imageLoader, getActivity(), true);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping an event row opens that event's stage through the host.
                    listener.onClickStage(event.getStageId());
                }
            });
            addScheduleView(row);

            // Each event gets a second row of buttons below it, for reviews, review writing and
            // its event type.
            View actions = inflater.inflate(AppResources.LayoutIds.artist_detail_event_actions, null);
            actions.findViewById(AppResources.IdRes.artist_detail_event_reviews).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClickReviews(event.getId());
                }
            });
            actions.findViewById(AppResources.IdRes.artist_detail_event_write_review).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClickWriteReview(event.getId());
                }
            });
            actions.findViewById(AppResources.IdRes.artist_detail_event_type).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The event type button passes the event's filter id as the event type id.
                    listener.onClickEventType(event.getFilterId());
                }
            });
            addScheduleView(actions);
        }

        LinearLayout aboutView = (LinearLayout) inflater.inflate(AppResources.LayoutIds.profile_detail_about, null);
        AboutHolder about = new AboutHolder(aboutView);
        // Blank text counts as no bio: the no-description string is shown and Read more is hidden.
        boolean hasBio = artist.bio != null && !artist.bio.trim().isEmpty();
        String bio = hasBio ? AppUtils.formatHtml(artist.bio) : getString(AppResources.StringRes.profile_no_description);
        // The HTML is loaded as UTF-8 text with no base URL.
        about.userWebView.loadDataWithBaseURL(null, bio, "text/html", "UTF-8", null);
        // "Read more" opens the whole bio on its own page (ArtistBioActivity), for an artist that has one.
        about.readContainer.setVisibility(hasBio ? View.VISIBLE : View.GONE);
        about.readContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), ArtistBioActivity.class).putExtra("OPEN_ARTIST_BY_ID", artist.getId()));
            }
        });
        // The song view shows the same bio text.
        about.songWebView.loadDataWithBaseURL(null, bio, "text/html", "UTF-8", null);
        // the artist data has no map or links: hide those rows, as StageFragment does
        about.mapContainer.setVisibility(View.GONE);
        about.websiteContainer.setVisibility(View.GONE);
        about.twitterContainer.setVisibility(View.GONE);
        about.facebookContainer.setVisibility(View.GONE);
        about.instagramContainer.setVisibility(View.GONE);
        about.videoContainer.setVisibility(View.GONE);
        // The SoundCloud row is shown, and made clickable, only when the artist has a SoundCloud
        // name.
        if (artist.soundcloudName != null && !artist.soundcloudName.isEmpty()) {
            about.soundcloudContainer.setVisibility(View.VISIBLE);
            about.soundcloudContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClickSoundcloud(artist.soundcloudName);
                }
            });
        } else {
            about.soundcloudContainer.setVisibility(View.GONE);
        }
        addAboutView(aboutView);

        ArrayList<String> tabs = new ArrayList<>();
        tabs.add(scheduleLabel);
        tabs.add(aboutLabel);
        // The Schedule and About tabs always appear, and Share appears only when the profile share
        // flag is on. Schedule opens first.
        if (AppSettings.getInstance().getBoolean(AppResources.FeatureFlag.AP_PROFILE_SHARE_ENABLED)) {
            tabs.add(shareLabel);
        }
        populateTabs(tabs);
        showTab(scheduleLabel);
    }

    @Override
    public boolean isLikeable() {
        return artist != null;
    }

    @Override
    public void onClickLike() {
        // Saves the flipped like to the user database before redrawing the count.
        likes.setLiked(!likes.liked);
        showLikes();
    }

    /** The package's like count, with the user's own like. */
    private void showLikes() {
        // Example: a stored count of 41 shows 42 once the user likes the artist, and 41 again
        // after unliking.
        setLiked(String.valueOf(artist.getLikeCount() + (likes.liked ? 1 : 0)), likes.liked);
    }

    @Override
    public String getShareUrl() {
        // The fields are key:value pairs joined by "$,$" and then encoded as a whole. App id 7 and
        // artist Sol with id 12 give AppId:7$,$type:artist$,$title:Sol$,$ArtistId:12 before
        // encoding.
        return urlEncode("AppId:" + AppSettings.getInstance().getAppId() + "$,$type:artist$,$title:" + artist.getName() + "$,$ArtistId:" + artist.getId());
    }

    @Override
    public String getShareText(int type) {
        // The anonymous ArtistInfo provides only the artist's name, and type is passed through
        // unchanged.
        return buildShareMessage(new ArtistInfo() {
            @Override
            public String getName() {
                return artist.getName();
            }
        }, type);
    }

    @Override
    public String getAnalyticsPrefix() {
        return "Artist";
    }
}
