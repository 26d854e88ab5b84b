/*
 * Shows the child tags of one tag as an alphabetical list, optionally under a sponsor banner
 * header, and opens SecondaryTagActivity for a tapped tag. onCreate reads the tag id and reports
 * the screen, and onViewCreated adds the header and asks ModelManager for the model, passing this
 * fragment as the resolver. Through the CachedModel.Resolver methods, resolve returns a stored
 * model or builds one with load, and store puts a non-empty result into a TagListAdapter. load
 * reads tagId, so onCreate must have set it first.
 */
package com.bridania.master.lineup.tagging;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.bridania.master.AppResources;
import com.bridania.master.analytics.Analytics;
import com.bridania.master.base.BaseListFragment;
import com.bridania.master.lineup.sponsor.SponsorRotator;
import com.bridania.master.model.EventDao;
import com.bridania.master.model.Tag;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelManager;
import com.bridania.master.modelcore.cache.CachedModel;
import com.bridania.master.settings.AppSettings;

import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

public class RootTagFragment extends BaseListFragment implements CachedModel.Resolver
{
    private long tagId;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The "tag_id" argument is set by SecondaryTagActivity before the fragment is added.
        tagId = getArguments().getLong("tag_id");
        Tag rootTag = EventDao.getTag(tagId);

        String tagName = rootTag.displayName;

        // The screen name is the tag's display name plus " Tag", so a tag shown as "Music" is
        // reported as "Music Tag".
        Analytics.trackScreen(getActivity(), tagName + " Tag");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(AppResources.LayoutIds.root_tag_fragment, container, false);

        return v;
    }

    @Override
    public void onViewCreated( View view, Bundle savedInstanceState )
    {
        super.onViewCreated(view, savedInstanceState);

        ListAdapter listAdapter = null;

        // The banner header is added only when sponsors exist and the sponsor feature flag is on;
        // onResume checks the same pair before filling it.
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

            // The header is added as not selectable, so tapping it gives no item click; it still
            // shifts every list position by one.
            getListView().addHeaderView(sponsorView, null, false);

            if( listAdapter != null )
                setListAdapter( listAdapter );
        }

        // The cache key is the enum constant name followed by the id, for example "TAG5" for tag
        // 5.
        ModelManager.getInstance().requestModel( Model.ModelType.TAG.name() + tagId, this );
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

                // The banner is shown and then filled with the next sponsor each time the fragment
                // resumes.
                SponsorRotator.showNextSponsor( (ImageView) getView().findViewById( AppResources.IdRes.sponsor_banner ), getActivity());
            }
        }
    }

    public final boolean usesDefaultLayout()
    {
        return false;
    }

    @Override
    public final void onListItemClick(ListView l, View v, int position, long id)
    {
        // id is the adapter's item id, which TagListAdapter gives as the tag id, so the next
        // screen opens for the tapped tag.
        Intent i = SecondaryTagActivity.createIntent( getActivity(), id );
        startActivity( i );
    }

    @Override
    public final CachedModel load()
    {
        TagList tagList = new TagList();
        tagList.tags = EventDao.getChildTags(tagId);

        Collections.sort(tagList.tags, new Comparator<Tag>() {
            @Override
            public int compare(Tag lhs, Tag rhs)
            {
                // The comparison lowercases both names with the US locale, so "apple" sorts before
                // "Banana"; the list is sorted in place.
                return lhs.displayName.toLowerCase(Locale.US).compareTo(rhs.displayName.toLowerCase(Locale.US));
            }
        });

        return tagList;
    }

    @Override
    public final CachedModel resolve(CachedModel stored)
    {
        // A stored model is returned unchanged; only a miss triggers a fresh load.
        return stored == null ? load() : stored;
    }

    @Override
    public final void store(CachedModel data)
    {
        TagList tagList = (TagList) data;

        // An empty tag list sets no adapter, so the list keeps whatever adapter it had, if any.
        if (tagList.tags.size() > 0)
            setListAdapter(new TagListAdapter( getActivity(), tagList ));
    }
}
