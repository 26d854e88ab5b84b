/*
 * Lists the ticket entries for one schedule day below a non-selectable header, and opens a
 * WebActivity with the ticket's URL on a tap. load reads the day's ticket ids from the database,
 * fetches each as a TICKETS model, sorts by sortOrder and keeps the result in ticketList. resolve
 * hands out a copy of that kept list, loading first if nothing is kept, and store creates the
 * adapter the first time it runs. onResume refreshes an existing adapter from resolve and requests
 * the "Lineup" model with this activity as resolver.
 */
package com.bridania.master.lineup.ticket;

import android.app.ListActivity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.bridania.master.AppResources;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseManager;
import com.bridania.master.model.EventDao;
import com.bridania.master.model.MapPinSubTypeTable;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelManager;
import com.bridania.master.modelcore.cache.CachedModel;
import com.bridania.master.web.WebActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TicketsActivity extends ListActivity implements CachedModel.Resolver
{

	private TicketListAdapter adapter = null;
	private TicketList ticketList;
	private long scheduleDayId;

	protected void onCreate(Bundle savedInstanceState)
    {
		super.onCreate(savedInstanceState);

		setContentView( AppResources.LayoutIds.tickets_activity );

		// A missing extra gives day id -1.
		scheduleDayId = getIntent().getLongExtra("ScheduleDayId", -1);

		View headerView = LayoutInflater.from(this).inflate(AppResources.LayoutIds.tickets_header_view, null);

		getListView().addHeaderView(headerView, null, false);
		getListView().setBackgroundColor(Color.GRAY);
	}
	
	protected void onListItemClick(ListView l, View v, int position, long id) 
	{
		Intent intent = new Intent(this, WebActivity.class);
		// id is the adapter's item id, the ticket model's id; the header was added as not
		// selectable, so it gives no click.
		intent.putExtra("webview_url", EventDao.getTicketUrl(DatabaseManager.getAppDatabase(), id));
		startActivity(intent);
	}
	
	protected void onPause() 
	{
		// adapter stays null until store first runs.
		if (adapter != null)
		{
			adapter.pause();
		}
		super.onPause();
	}
	
	protected void onStart() 
	{
		super.onStart();
	}

	protected void onResume() 
	{
		super.onResume();

		// resolve gives a new TicketList, so the adapter receives a copy rather than the kept
		// list.
		TicketList ticketList = (TicketList) this.resolve(this.ticketList);

		if ( adapter != null )
		{
			adapter.resume();
			adapter.tickets = ticketList;
			adapter.notifyDataSetChanged();
		}

		ModelManager.getInstance().requestModel( "Lineup", this );
	}

	@Override
	public final CachedModel load()
    {

		TicketList ticketList = new TicketList();

		Database db = DatabaseManager.getAppDatabase();

		ModelManager manager = ModelManager.getInstance();

		for(long ticketId : EventDao.getTicketIds(db, scheduleDayId))
		{
			
			try 
			{

				// A ticket that fails to load is printed and skipped, so the list can be shorter
				// than the id list.
				MapPinSubTypeTable ticketEvent = (MapPinSubTypeTable) manager.getModel(Model.ModelType.TICKETS, ticketId, true);

				ticketList.tickets.add(ticketEvent);
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
			
		}
		
		Collections.sort(ticketList.tickets, new Comparator<MapPinSubTypeTable>() 
		{
			public int compare(MapPinSubTypeTable object1, MapPinSubTypeTable object2) 
			{
				// Sorts by ascending sortOrder: values 3 and 5 give -2, so 3 comes first.
				return (int) (object1.sortOrder - object2.sortOrder) ;
			}
		});

		// Keeping the list lets resolve copy it later without reloading.
		this.ticketList = ticketList;

		return ticketList;
	}

	@Override
	public final CachedModel resolve(CachedModel stored) 
	{
		
		TicketList ticketList = new TicketList();
		// load fills this.ticketList itself; its return value is not needed here.
		if ( this.ticketList == null )
		{
			load();
		}
		
		// The stored argument is not read; the copy always comes from the kept list.
		ticketList.tickets.clear();
		
		for ( MapPinSubTypeTable ticket : this.ticketList.tickets )
		{
			ticketList.tickets.add( ticket );
		}
		
		return ticketList;
	}

	@Override
	public final void store(CachedModel data) 
	{
		TicketList ticketList = (TicketList) data;

		if (adapter == null)
		{
			adapter = new TicketListAdapter(this, ticketList );
			// The loader is started right away because onResume's resume call only reaches an
			// adapter that already exists.
			adapter.resume();
			setListAdapter( adapter );
		}

		// Once an adapter exists, the data passed in is not given to it; only a refresh is
		// requested.
		adapter.notifyDataSetChanged();
	}

	static final class TicketList implements CachedModel
	{
		/**
		 * The list starts empty and is never replaced, so load can add to it directly.
		 */
		public final List<MapPinSubTypeTable> tickets = new ArrayList<MapPinSubTypeTable>();
	}

}
