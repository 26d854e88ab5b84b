/*
 * Adapts a TicketsActivity.TicketList to rows that show each entry's title, caching a ViewHolder
 * in each row's tag so recycled rows skip the view lookup. The tickets field is package-visible so
 * TicketsActivity can swap in a new list and then notify. The ImageLoader is started and stopped
 * only through resume and pause.
 */
package com.bridania.master.lineup.ticket;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bridania.master.AppResources;
import com.bridania.master.adapter.ItemListAdapter;
import com.bridania.master.model.MapPinSubTypeTable;
import com.bridania.master.util.ImageLoader;

public final class TicketListAdapter extends ItemListAdapter 
{
	private final Context context;
	private final LayoutInflater inflater;
	private final ImageLoader imageLoader;

    /**
     * TicketsActivity.onResume replaces this list and then calls notifyDataSetChanged.
     */
    TicketsActivity.TicketList tickets;

	public final Object getItem(int position)
    {
		return this.tickets.tickets.get( position );
	}

	public TicketListAdapter(Context context, TicketsActivity.TicketList ticketList)
    {
		super();
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.imageLoader = new ImageLoader();
		this.tickets = ticketList;
	}

	public final int getCount()
    {
        return tickets.tickets.size();
	}

	public final long getItemId(int position)
    {
		// The item id is the ticket model's id, which TicketsActivity passes to
		// EventDao.getTicketUrl on a tap.
		return this.tickets.tickets.get( position ).getId();
	}

	public final View getView(int position, View convertView, ViewGroup parent)
    {

		ViewHolder holder = null;

		if (convertView == null)
		{
			convertView = inflater.inflate( AppResources.LayoutIds.tickets_list_item, null );
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} 
		else 
		{
			// Recycled rows already carry their holder in the view tag.
			holder = (ViewHolder) convertView.getTag();
		}

		MapPinSubTypeTable event = this.tickets.tickets.get( position );

		holder.titleView.setText(event.title);

		return convertView;

	}

	/**
	 * Paired with resume. The image loader is shut down while paused and started again on
	 * resume; TicketsActivity also starts it right after creating the adapter.
	 */
	@Override
	public final void pause() 
	{
		imageLoader.shutdown();
	}

	@Override
	public final void resume()
    {
		imageLoader.init();
	}

	private static final class ViewHolder
    {
		public final TextView titleView;

		public ViewHolder( View v )
        {
            // The title view is looked up once per inflated row.
            titleView = (TextView) v.findViewById( AppResources.IdRes.tickets_description );
		}
	}
}
