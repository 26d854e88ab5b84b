/*
 * Tests DataLoader importing a JSON package served by a FestBackend from a temporary file. load
 * writes each package in turn to the served file, starts one DataLoader per package, and waits for
 * that loader's completion callback before writing the next. The imported data is then read
 * through ModelManager, ScheduleDay and EventDao. The fixture holds two artists, two stages, two
 * days, three events, one POI and one news item. The second test checks that a later package with
 * a malformed row leaves an artist from the first package in place.
 */
package com.bridania.master.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bridania.backend.FestBackend;
import com.bridania.master.database.DatabaseManager;
import com.bridania.master.model.Artist;
import com.bridania.master.model.Event;
import com.bridania.master.model.EventDao;
import com.bridania.master.model.NewsItem;
import com.bridania.master.model.POI;
import com.bridania.master.model.ScheduleDay;
import com.bridania.master.model.Stage;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelManager;
import com.bridania.master.settings.AppSettings;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DataLoaderTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Day 1 starts at 1000000 (epoch s), day 2 a day later. */
    private static final String PACKAGE = "{"
            + "'Artists':[{'ArtistId':1,'ArtistName':'Ada Band','Likes':7,'IsLineup':true},"
            + "{'ArtistId':2,'ArtistName':'Bo Duo','Likes':3,'IsLineup':true}],"
            + "'EventTypes':[{'EventTypeId':5,'EventTypeName':'Music','SortOrder':1}],"
            + "'Stages':[{'StageId':10,'StageName':'Main','StageOrder':1,'Lat':41.5,'Long':-90.5},"
            + "{'StageId':11,'StageName':'Barn','StageOrder':2}],"
            + "'ScheduleDays':[{'ScheduleDayId':1,'DayName':'Fri','StartTime':1000000,'EndTime':1086399},"
            + "{'ScheduleDayId':2,'DayName':'Sat','StartTime':1086400,'EndTime':1172799}],"
            + "'Events':[{'EventId':100,'ArtistId':1,'StageId':10,'EventTypeId':5,'EventTitle':'Ada live','StartTime':1003600},"
            + "{'EventId':101,'ArtistId':2,'StageId':11,'EventTypeId':5,'EventTitle':'Bo live','StartTime':1007200},"
            + "{'EventId':102,'ArtistId':1,'StageId':11,'EventTypeId':5,'EventTitle':'Ada again','StartTime':1090000}],"
            + "'POI':[{'MapPinId':20,'MapPinName':'Corn Dogs','Lat':41.6,'Long':-90.4,'AverageRating':4.5}],"
            + "'NewsItems':[{'NewsId':30,'Title':'Gates open','Content':'At noon','Date':1000000}]"
            + "}";

    /** Serves these packages one after another, each to one DataLoader. */
    private void load(final String... packages) throws Exception {
        // Each call makes one file and one backend, and every package in the call overwrites that
        // same file.
        final File file = folder.newFile("package.json");
        final FestBackend backend = FestBackend.start(file);
        try {
            AppSettings.getPreferences().putString("GP_BASE_URL", backend.baseUrl());
            for (final String json : packages) {
                // Every single quote becomes a double quote, so no fixture value can contain an
                // apostrophe.
                Files.write(file.toPath(), json.replace('\'', '"').getBytes(StandardCharsets.UTF_8));
                // A one-element array lets the callback lambda set the flag while the variable
                // itself stays effectively final.
                final boolean[] done = { false };
                // Constructing the loader is enough to start it; no reference is kept.
                new DataLoader(() -> done[0] = true);
                // The loop waits up to 500 rounds of 10 ms for the callback, idling the main
                // looper so it can run.
                for (int i = 0; i < 500 && !done[0]; i++) {
                    Thread.sleep(10);
                    shadowOf(Looper.getMainLooper()).idle();
                }
                // A loader that never calls back fails here, before the next package is written.
                assertTrue(done[0]);
            }
        } finally {
            // The backend is stopped even when a load times out or an assert fails.
            backend.stop();
        }
    }

    @Test
    public void importsThePackageServedByTheBackend() throws Exception {
        load(PACKAGE);

        final ModelManager models = ModelManager.getInstance();
        assertEquals("Bo Duo", ((Artist) models.getModel(Model.ModelType.ARTIST, 2, true)).getName());
        assertEquals(41.5, ((Stage) models.getModel(Model.ModelType.STAGE, 10, true)).latitude, 0);
        assertEquals("Corn Dogs", ((POI) models.getModel(Model.ModelType.POI, 20, true)).getName());
        assertEquals("Gates open", ((NewsItem) models.getModel(Model.ModelType.NEWS, 30, true)).title);

        final List<ScheduleDay> days = ScheduleDay.getAll();
        assertEquals(2, days.size());
        // The query covers 1000000 to 1086399, so it returns events 100 and 101, in that order,
        // and leaves out 102 at 1090000.
        final List<Event> firstDay = EventDao.getEventsBetween(DatabaseManager.getAppDatabase(),
                days.get(0).startTime, days.get(0).endTime);
        assertEquals(Arrays.asList(100L, 101L), Arrays.asList(firstDay.get(0).getId(), firstDay.get(1).getId()));
        // Artist 1 has events 100 and 102, one on each day.
        assertEquals(Arrays.asList(100L, 102L), EventDao.getEventIdsForArtist(DatabaseManager.getAppDatabase(), 1));
        assertEquals(Arrays.asList(10L, 11L), EventDao.getStageIds(DatabaseManager.getAppDatabase()));
        assertEquals("Barn", EventDao.getStageName(DatabaseManager.getAppDatabase(), 11));
    }

    @Test
    public void aPackageWithABadRowKeepsTheDataAlreadyStored() throws Exception {
        // The second package adds artist 3 followed by a plain string in the Artists array. load
        // still requires its loader to call back.
        load(PACKAGE, "{'Artists':[{'ArtistId':3,'ArtistName':'Cy'},'not a row']}");

        // Artist 2 from the first package is still stored after the malformed package is loaded.
        assertEquals("Bo Duo", ((Artist) ModelManager.getInstance().getModel(Model.ModelType.ARTIST, 2, false)).getName());
    }
}
