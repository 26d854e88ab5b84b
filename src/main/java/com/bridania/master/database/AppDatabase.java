/*
 * Builds and migrates the per-app content database, whose name carries the app id. On first
 * creation onCreate runs every SQL statement collected once in the static list, so a fresh
 * database already has every column the later upgrade steps add. onUpgrade takes an existing
 * database forward by calling each upgradeToNN step whose target is above the stored version, in
 * ascending order. Every step catches and logs its own exception, so one failed step never stops
 * the ones after it. GlobalDatabase reuses the create list but overrides the upgrade cascade and
 * most of the steps.
 */
package com.bridania.master.database;

import android.content.Context;
import android.util.Log;

import com.bridania.master.AppResources.StringRes;
import com.bridania.master.facebook.sharing.FacebookShareButton;
import com.bridania.master.facebook.sharing.FacebookShareCallback;
import com.bridania.master.facebook.sharing.FacebookShareHelper;
import com.bridania.master.map.MapConfiguration;
import com.bridania.master.camera.filter.CameraFilter;
import com.bridania.master.camera.filter.ColorOverlay;
import com.bridania.master.camera.filter.ImageOverlay;
import com.bridania.master.trivia.data.QuestionRepository;
import com.bridania.master.model.AlertTable;
import com.bridania.master.model.ApplicationConfigurationTable;
import com.bridania.master.model.ArtistGenreTable;
import com.bridania.master.model.ArtistLikeTable;
import com.bridania.master.model.EventDao;
import com.bridania.master.model.EventStageTable;
import com.bridania.master.model.EventType;
import com.bridania.master.model.FeaturedArtistTable;
import com.bridania.master.model.FeaturedEvent;
import com.bridania.master.model.FriendTable;
import com.bridania.master.model.LisnrTable;
import com.bridania.master.model.MapLayerItemTable;
import com.bridania.master.model.MapPinItemImageTable;
import com.bridania.master.model.MapPinItemLinkTable;
import com.bridania.master.model.MapPinSubTypeTable;
import com.bridania.master.model.MenuItemTable;
import com.bridania.master.model.MenuTable;
import com.bridania.master.model.NewsItem;
import com.bridania.master.model.NewsTable;
import com.bridania.master.model.NotificationSettingsTable;
import com.bridania.master.model.NotificationTable;
import com.bridania.master.model.ProfileTable;
import com.bridania.master.model.ReviewDetailTable;
import com.bridania.master.model.ReviewTable;
import com.bridania.master.model.RoadtripPin;
import com.bridania.master.model.RoadtripReview;
import com.bridania.master.model.ScheduleDay;
import com.bridania.master.model.ScheduleItemTable;
import com.bridania.master.model.ScheduleTable;
import com.bridania.master.model.Sponsor;
import com.bridania.master.model.SponsorTable;
import com.bridania.master.model.Stage;
import com.bridania.master.model.StageAddress;
import com.bridania.master.model.Tag;
import com.bridania.master.model.ThemeTable;
import com.bridania.master.model.TweetTables;
import com.bridania.master.model.VendorInfo;
import com.bridania.master.model.VenueAddressTable;
import com.bridania.master.model.VenueTable;
import com.bridania.master.proximity.manager.geofence.GeofenceTable;
import com.bridania.master.settings.AppSettings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AppDatabase extends Database {

    /**
     * Log tag for the upgrade-failure messages below; GlobalDatabase keeps its own.
     */
    private static final String TAG = AppDatabase.class.getSimpleName();

    /**
     * Full schema for a new database, filled once when the class loads and shared by every
     * instance, including GlobalDatabase through super.onCreate. Adding a table means adding its
     * statement here; existing databases also need an upgrade step.
     */
    private static final List<String> statements = new ArrayList<>();
    static {
        // Mixes literal CREATE TABLE strings with statements taken from model tables; order here
        // is the order onCreate executes them.
        statements.addAll(Arrays.asList(
                "CREATE TABLE IF NOT EXISTS Artists(ArtistId INTEGER PRIMARY KEY,ArtistName TEXT,ArtistTitle TEXT,ArtistCompany TEXT,Likes INTEGER,IsLiked INTEGER,IsDirty INTEGER,LikedTime INTEGER,IsFeatured BOOLEAN,FeaturedSortOrder INTEGER,ArtistBio TEXT,ShoutOut TEXT,Twitter TEXT,SoundCloud TEXT,SpotifyTrackUri TEXT,InstagramUrl TEXT,IsRemoved INTEGER,Video TEXT,Website TEXT,OriginalImage TEXT,MasterImage TEXT,ListViewImage TEXT,SmallImage TEXT,BigImage TEXT,TimelineArtistId INTEGER,TimelineLineupId INTEGER,IsLineup INTEGER,IsMultiArtist INTEGER,Facebook TEXT)",
                "CREATE TABLE IF NOT EXISTS Events(EventId INTEGER PRIMARY KEY,EventTypeId \t\t\tINTEGER,StageId \t\t\t\tINTEGER,ArtistId \t\t\tINTEGER,EventTitle \t\t\tTEXT,StartTime \t\t\tINTEGER,EndTime \t\t\t\tINTEGER,Scheduled \t\t\tINTEGER,IsScheduled \t\t\tINTEGER,IsDirty \t\t\t\tINTEGER,ScheduledTime \t\tINTEGER,IsMultiArtist \t\tINTEGER,TicketingUrl\t\t\tSTRING,ShowInfo TEXT,AlertMessage TEXT,IsFeatured INTEGER,TicketStatus TEXT,IsPaidEvent INTEGER,NumberOfReviews INTEGER,AverageRating DOUBLE,DoorDate INTEGER,venueName TEXT,venueAddress TEXT,venueCity TEXT,venueState TEXT,venueZip TEXT,EventCapacity DOUBLE,TicketsAvailable DOUBLE,Waitlisted INTEGER,SchedulingServiceEventId INTEGER,AbsoluteStartTime INTEGER,AbsoluteEndTime INTEGER,RegistrationUrl)",
                ArtistGenreTable.TABLE.getCreateTableSql(),
                EventStageTable.TABLE.getCreateTableSql(),
                EventType.TABLE.getCreateTableSql(),
                FeaturedArtistTable.TABLE.getCreateTableSql(),
                ScheduleTable.TABLE.getCreateTableSql(),
                ScheduleItemTable.TABLE.getCreateTableSql(),
                FeaturedEvent.TABLE.getCreateTableSql(),
                VenueTable.TABLE.getCreateTableSql(),
                VenueAddressTable.TABLE.getCreateTableSql(),
                NewsTable.TABLE.getCreateTableSql(),
                NotificationTable.TABLE.getCreateTableSql(),
                SponsorTable.TABLE.getCreateTableSql(),
                "CREATE TABLE IF NOT EXISTS MapPinCategories(MapPinCategoryId INTEGER PRIMARY KEY, SortOrder INTEGER, MapPinCategoryName TEXT, CategoryColor TEXT)",
                "CREATE TABLE IF NOT EXISTS MapPinItem(MapPinItemId INTEGER PRIMARY KEY,IsRemoved INTEGER,Likes INTEGER,MapPinId INTEGER,MapPinItemBigImageUrl TEXT,MapPinItemDescription TEXT,MapPinItemListViewImageUrl TEXT,MapPinItemMasterImageUrl TEXT,MapPinItemName TEXT,MapPinItemOriginalImageUrl TEXT,MapPinItemPrice DOUBLE,MapPinItemSmallImageUrl TEXT,MapPinItemSort INTEGER,Tries INTEGER,MapPinItemAverageRating DOUBLE,NumberOfReviews INTEGER,IsUserMenu INTEGER,IsUserTried INTEGER,IsDirty INTEGER,TriedTime INTEGER,PriceFrom DOUBLE,PriceTo DOUBLE)",
                MapPinItemImageTable.TABLE.getCreateTableSql(),
                "CREATE TABLE IF NOT EXISTS MapPinItemType(MapPinItemTypeId INTEGER PRIMARY KEY,MapPinItemId INTEGER,SubTypeId INTEGER)",
                MapPinItemLinkTable.TABLE.getCreateTableSql(),
                LisnrTable.TABLE.getCreateTableSql(),
                NewsItem.TABLE.getCreateTableSql(),
                AlertTable.TABLE.getCreateTableSql(),
                ReviewTable.TABLE.getCreateTableSql(),
                ReviewDetailTable.TABLE.getCreateTableSql(),
                "CREATE TABLE IF NOT EXISTS POI(MapPinId INTEGER PRIMARY KEY,MapPinTypeId INTEGER,MapPinName TEXT,MapPinDescription TEXT,Lat REAL,Long REAL,MapPinCommonLocation TEXT,IsRemoved INTEGER,IsFavorited BOOLEAN,BigImageUrl TEXT,ListViewImageUrl TEXT,MasterImageUrl TEXT,OriginalImageUrl TEXT,SmallImageUrl TEXT,TwitterHandle TEXT,MapPinTypeDisplayName TEXT,ReviewCount INTEGER,AverageRating DOUBLE,MapPinWebsite TEXT, BoothCode TEXT,Facebook TEXT,Instagram TEXT,LikedTime TEXT,IsDirty BOOLEAN)",
                ApplicationConfigurationTable.TABLE.getCreateTableSql(),
                ArtistLikeTable.TABLE.getCreateTableSql(),
                RoadtripPin.TABLE.getCreateTableSql(),
                RoadtripReview.TABLE.getCreateTableSql(),
                ScheduleDay.TABLE.getCreateTableSql(),
                Sponsor.TABLE.getCreateTableSql(),
                Stage.TABLE.getCreateTableSql(),
                StageAddress.TABLE.getCreateTableSql(),
                "CREATE TABLE IF NOT EXISTS SubType(SubTypeId INTEGER PRIMARY KEY,SubTypeName TEXT,IsRemoved BOOLEAN)",
                MapPinSubTypeTable.TABLE.getCreateTableSql(),
                MenuTable.TABLE.getCreateTableSql(),
                MenuItemTable.TABLE.getCreateTableSql(),
                ThemeTable.TABLE.getCreateTableSql(),
                "CREATE TABLE IF NOT EXISTS TimelineFriends(id INTEGER PRIMARY KEY,name TEXT)",
                FriendTable.TABLE.getCreateTableSql(),
                ProfileTable.TABLE.getCreateTableSql(),
                VendorInfo.TABLE.getCreateTableSql(),
                NotificationSettingsTable.TABLE.getCreateTableSql(),
                new FacebookShareHelper().getCreateTableSql(),
                new FacebookShareButton().getCreateTableSql(),
                new FacebookShareCallback().getCreateTableSql(),
                MapConfiguration.TABLE.getCreateTableSql(),
                Tag.TABLE.getCreateTableSql(),
                MapLayerItemTable.TABLE.getCreateTableSql(),
                GeofenceTable.TABLE.getCreateTableSql(),
                EventDao.EVENT_TAGS.getCreateTableSql(),
                EventDao.FAQ_CATEGORIES.getCreateTableSql(),
                EventDao.FAQS.getCreateTableSql(),
                CameraFilter.TABLE.getCreateTableSql(),
                ColorOverlay.TABLE.getCreateTableSql(),
                ImageOverlay.TABLE.getCreateTableSql(),
                QuestionRepository.TABLE.getCreateTableSql()
        ));
        // The tweet statements come from an array and are appended after all the others, so they
        // always run last.
        statements.addAll(Arrays.asList(TweetTables.CREATE_STATEMENTS));
    }

    /**
     * Derives the file name from the configured app prefix plus the app id, so each app id gets
     * its own database; for app id 42 the name is the prefix followed by "-42".
     */
    AppDatabase(Context context, int appId) {
        this(context, AppSettings.getInstance().getString(StringRes.GP_DB_NAME_PREFIX_APP) + "-" + appId);
    }

    /**
     * Takes a ready-made name; GlobalDatabase uses this to open a database whose name has no app
     * id.
     */
    AppDatabase(Context context, String name) {
        super(context, name);
    }

    /**
     * Returns the version to record. If oldVersion is above newVersion, neither branch runs and
     * newVersion comes back with no SQL run.
     */
    @Override
    protected int onUpgrade(int oldVersion, int newVersion) {

        // Very old databases (version 7 or lower) are dropped instead of migrated, and none of the
        // steps below run for them.
        if (oldVersion <= 7) {
            dropAllTables();
        } else if (oldVersion <= newVersion) {

            // The checks are cumulative, not exclusive: a database at version 28 skips 23 to 25
            // and then runs 32, 33, 34, 35, 36 and 37 in that order. Versions 26 to 31 have no
            // step of their own.
            if (oldVersion < 23) {
                upgradeTo23();
            }

            if (oldVersion < 24) {
                upgradeTo24();
            }

            if (oldVersion < 25) {
                upgradeTo25();
            }

            if (oldVersion < 32) {
                upgradeTo32();
            }

            if (oldVersion < 33) {
                upgradeTo33();
            }

            if (oldVersion < 34) {
                upgradeTo34();
            }

            if (oldVersion < 35) {
                upgradeTo35();
            }

            // The version 36 step is written inline instead of as a method, so GlobalDatabase
            // cannot override it.
            if (oldVersion < 36) {
                // If the first ALTER throws, the second one is skipped, because both share one try
                // block.
                try {
                    execSql("ALTER TABLE " + NewsItem.TABLE.getTableName() + " ADD COLUMN LisnrContentType TEXT");
                    execSql("ALTER TABLE " + NewsItem.TABLE.getTableName() + " ADD COLUMN LisnrContentUrl TEXT");
                } catch (Exception e) {
                    Log.e(TAG, "Upgrade to version 36 failed", e);
                }
            }

            // Adds the columns that the current POI create statement already includes, so
            // databases from before 37 match new ones.
            if (oldVersion < 37) {
                try {
                    execSql("ALTER TABLE POI ADD COLUMN LikedTime TEXT");
                    execSql("ALTER TABLE POI ADD COLUMN IsDirty BOOLEAN");
                } catch (Exception e) {
                    Log.e(TAG, "Upgrade to version 37 failed", e);
                }
            }
        }

        // Also returned after a drop, so the stored version moves straight to newVersion.
        return newVersion;
    }

    /**
     * Runs only for a brand-new database; because every table is created in its current form here,
     * no upgrade step is needed afterwards.
     */
    @Override
    protected void onCreate() {

        // Statements run one at a time in list order, and nothing catches an exception here.
        for( String sql: statements ) {
            execSql ( sql );
        }
    }

    @Override
    public int getVersion() {
        // Current app schema version, independent of GlobalDatabase's number. 37 is the last
        // upgrade step above.
        return 37;
    }

    /**
     * Events in a new database already has these two columns from the create statement; this only
     * fills them in for databases older than 23.
     */
    protected void upgradeTo23() {
        //Add AbsoluteStartTime and AbsoluteEndTime
        try {
            // If this line throws, the end-time column is not added either, because both
            // statements share one try block.
            execSql("ALTER TABLE Events ADD COLUMN AbsoluteStartTime INTEGER");
            execSql("ALTER TABLE Events ADD COLUMN AbsoluteEndTime INTEGER");
        } catch (Exception e) {
            Log.e(TAG, "Upgrade to version 23 failed", e);
        }
    }

    /**
     * POI in a new database already has MapPinWebsite; this brings databases older than 24 into
     * line.
     */
    protected void upgradeTo24() {
        //Add MapPinWebsite to POI table
        try {
            execSql("ALTER TABLE POI ADD COLUMN MapPinWebsite TEXT");
        } catch (Exception e) {
            Log.e(TAG, "Upgrade to version 24 failed", e);
        }
    }

    /**
     * Adds the two link columns to MapPinItemType, which the create statement already includes. An
     * exception from the first ALTER also skips the second.
     */
    protected void upgradeTo25() {
        try {
            execSql("ALTER TABLE MapPinItemType ADD COLUMN MapPinItemId INTEGER");
            execSql("ALTER TABLE MapPinItemType ADD COLUMN SubTypeId INTEGER");
        } catch (Exception e) {
            Log.e(TAG, "Upgrade to version 25 failed", e);
        }
    }

    /**
     * The table name comes from the Sponsor model instead of a literal, so it follows any rename
     * there.
     */
    protected void upgradeTo32() {
        try {
            execSql("ALTER TABLE " + Sponsor.TABLE.getTableName() + " ADD COLUMN SponsorImage2x TEXT");
        } catch (Exception e) {
            Log.e(TAG, "Upgrade to version 32 failed", e);
        }
    }

    /**
     * Same one-column pattern for the Artists Spotify column.
     */
    protected void upgradeTo33() {
        try {
            execSql("ALTER TABLE Artists ADD COLUMN SpotifyTrackUri TEXT");
        } catch (Exception e) {
            Log.e(TAG, "Upgrade to version 33 failed", e);
        }
    }

    /**
     * Adds the Instagram column to Artists.
     */
    protected void upgradeTo34() {
        try {
            execSql("ALTER TABLE Artists ADD COLUMN InstagramUrl TEXT");
        } catch (Exception e) {
            Log.e(TAG, "Upgrade to version 34 failed", e);
        }
    }

    /**
     * Adds the favourite flag to POI; a failure is only logged.
     */
    protected void upgradeTo35() {
        try {
            execSql("ALTER TABLE POI ADD COLUMN IsFavorited BOOLEAN");
        } catch (Exception e) {
            Log.e(TAG, "Upgrade to version 35 failed", e);
        }
    }
}
