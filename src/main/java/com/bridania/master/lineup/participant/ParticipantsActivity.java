/*
 * Builds a static list of artist names from one event. The event is read by the id in the intent,
 * and its stage's events with the same start time become the participants. EventLoadResult then
 * pairs them with their artists. The name list and result.events share the same order, which lets
 * the click handler map a row position back to its event.
 */
package com.bridania.master.lineup.participant;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.bridania.master.base.BaseActivity;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseManager;
import com.bridania.master.lineup.artist.ArtistDetailActivity;
import com.bridania.master.lineup.event.EventLoadResult;
import com.bridania.master.model.Event;
import com.bridania.master.model.EventDao;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The artists who take part in an event: those with an event on the same stage at the same start
 * time. A tap opens the artist.
 */
public class ParticipantsActivity extends BaseActivity {

    public static Intent createIntent(Context context, long eventId) {
        // The event id travels as the event_id extra, which onCreate reads back.
        return new Intent(context, ParticipantsActivity.class).putExtra("event_id", eventId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Database db = DatabaseManager.getAppDatabase();
        List<Event> participants = new ArrayList<>();
        try {
            // A missing extra gives -1. If loading fails, the exception is printed and the screen
            // shows an empty list under the default title.
            Event event = (Event) ModelManager.getInstance().getModel(Model.ModelType.EVENT, getIntent().getLongExtra("event_id", -1L), true);
            setTitle(event.getName());
            for (Event other : EventDao.getEventsForStage(db, event.getStageId())) {
                // The event matches its own start time, so it is listed too.
                if (other.getStartTime() == event.getStartTime()) {
                    participants.add(other);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        final EventLoadResult result = EventLoadResult.create(participants, db);
        List<String> names = new ArrayList<>();
        for (Event event : result.events) {
            // create keeps an event only after putting its artist in the map, so this lookup
            // relies on that artist's id equalling event.getArtistId().
            names.add(result.artistsById.get(event.getArtistId()).getName());
        }
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Indexes result.events, not participants, because create may have dropped events
                // and names was built from result.events.
                Event event = result.events.get(position);
                startActivity(ArtistDetailActivity.createIntent(ParticipantsActivity.this, event.getArtistId(), event.getId()));
            }
        });
        setContentView(list);
    }
}
