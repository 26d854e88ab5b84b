/*
 * Lists the events tied to one tag, with day separator rows, under an optional sponsor banner
 * header. onCreate reads the tag id, and onViewCreated adds the header and then requests the model
 * with this fragment as resolver. load collects the tag's event ids into an EventLoadResult,
 * resolve reuses a stored result, and store wraps the result in a CompositeListAdapter. store
 * reads the list's header count, so it sees the banner only when onViewCreated added it before the
 * model arrives.
 */
package com.bridania.master.lineup.tagging;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;

import com.bridania.master.AppResources;
import com.bridania.master.adapter.CompositeListAdapter;
import com.bridania.master.base.BaseListFragment;
import com.bridania.master.database.DatabaseManager;
import com.bridania.master.lineup.event.DaySeparatorProvider;
import com.bridania.master.lineup.event.EventDataSource;
import com.bridania.master.lineup.event.EventLoadResult;
import com.bridania.master.lineup.event.EventRowItem;
import com.bridania.master.lineup.sponsor.SponsorRotator;
import com.bridania.master.model.Event;
import com.bridania.master.model.EventDao;
import com.bridania.master.modelcore.ModelManager;
import com.bridania.master.modelcore.cache.CachedModel;
import com.bridania.master.settings.AppSettings;

import java.util.ArrayList;
import java.util.List;

public class SecondaryTagFragment extends BaseListFragment implements CachedModel.Resolver
{
    private static final String CLASS_NAME = SecondaryTagFragment.class.getSimpleName();
	private long tagId;

	// Create a new instance of SecondaryTagFragment
	public static SecondaryTagFragment newInstance()
    {
		// No arguments are set here; the caller must supply a "tag_id" argument before onCreate,
		// as SecondaryTagActivity does.
		return new SecondaryTagFragment();
	}

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        tagId = getArguments().getLong("tag_id");
    }

    @Override
    public void onViewCreated( View view, Bundle savedInstanceState )
    {
        super.onViewCreated(view, savedInstanceState);

        ListAdapter listAdapter = null;

        if ( SponsorRotator.hasSponsors() && AppSettings.getInstance().getBoolean( AppResources.FeatureFlag.AP_SPONSORS_ENABLED ) )
        {
            LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
            View sponsorView = layoutInflater.inflate( AppResources.LayoutIds.sponsor_banner, null );
            sponsorView.setTag( "sponsor_header" );

            // Detach the adapter while the header is added, then reattach it
            if( getListAdapter() != null )
            {
                listAdapter = getListAdapter();
                setListAdapter( null );
            }

            getListView().addHeaderView(sponsorView, null, false);

            if( listAdapter != null )
                setListAdapter( listAdapter );
        }

        // The key is the class's simple name followed by the id, for example
        // "SecondaryTagFragment7" for tag 7, which keeps it apart from RootTagFragment's
        // "TAG"-prefixed keys.
        ModelManager.getInstance().requestModel( CLASS_NAME + tagId, this );
    }

    @Override
    public void onResume()
    {
        super.onResume();

        if ( SponsorRotator.hasSponsors() && AppSettings.getInstance().getBoolean( AppResources.FeatureFlag.AP_SPONSORS_ENABLED ) )
        {
            ImageView ivSponsorBanner = (ImageView) getView().findViewById( AppResources.IdRes.sponsor_banner);

            if (ivSponsorBanner != null)
            {
                ivSponsorBanner.setVisibility(View.VISIBLE);

                SponsorRotator.showNextSponsor( (ImageView) getView().findViewById( AppResources.IdRes.sponsor_banner ), getActivity());
            }
        }
    }

	@Override
	public final CachedModel load()
    {
        EventLoadResult eventLoadResult = new EventLoadResult();

        // Find events associated with the term
        List<Event> events = EventDao.getEventsForTag(Long.valueOf(tagId));
        List<Long> eventIds = new ArrayList<Long>();
        for(Event event : events)
            eventIds.add(event.getId());

        eventLoadResult = EventLoadResult.load(eventIds, DatabaseManager.getAppDatabase());

        return eventLoadResult;
	}

	@Override
	public final CachedModel resolve(CachedModel stored)
    {
		// A stored result is returned as is; only a miss runs load.
		return stored == null ? load() : stored;
	}

	@Override
	public final void store(CachedModel data)
    {
        EventLoadResult eventLoadResult = (EventLoadResult) data;

        EventDataSource eventDataSource = new EventDataSource( eventLoadResult );

        List itemViewProviders = new ArrayList();
        // The adapter gets two row providers, one for day separators and one for event rows.
        itemViewProviders.add( new DaySeparatorProvider( getActivity() ) );
        itemViewProviders.add( new EventRowItem( getActivity() ) );

        CompositeListAdapter compositeAdapter = new CompositeListAdapter<>( eventDataSource, itemViewProviders );

        // Indexes of rows that should not be tappable
        ArrayList<Integer> unTappableIndexes = new ArrayList<Integer>();

        // With a header, list position 0 is the header and is recorded first, scanning starts at
        // adapter index 2, and each adapter index i maps to list position i + 1; for example
        // adapter index 3 becomes position 4.
        int offset = 0;
        int i;

        if ( getListView().getHeaderViewsCount() > 0 )
        {
            unTappableIndexes.add( 0 );
            i = 2;
            offset = 1;
        }
        else
        {
            i = 0;
        }

        for ( ; i < compositeAdapter.getCount(); i++ )
        {
            // A row is recorded when both it and the following adapter item are null.
            if ( compositeAdapter.getItem( i ) == null && compositeAdapter.getItem( i + 1 ) == null )
            {
                unTappableIndexes.add( i + offset );
            }
        }

        // The adapter is set after the header count was read.
        setListAdapter( compositeAdapter );
	}
}
