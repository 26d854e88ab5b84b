/*
 * createIntent packs the tag id as a long "tag_id" extra, and onCreate sets the title from the tag
 * model, then picks the fragment by whether EventDao reports child tags. A fragment is created and
 * added only when the content frame holds none, so one restored after the activity is recreated is
 * kept.
 */
package com.bridania.master.lineup.tagging;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.bridania.master.AppResources;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.model.EventDao;
import com.bridania.master.model.Tag;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelManager;

/**
 * Hosts a SecondaryTagFragment for the tag id passed through createIntent, or a RootTagFragment
 * listing the tag's child tags when it has any.
 */
public class SecondaryTagActivity extends BaseActivity
{

	private Fragment fragment;
	private Long tagId;

    public static Intent createIntent( Context context, Long tagId )
    {
        Intent intent = new Intent( context, SecondaryTagActivity.class );
        intent.putExtra( "tag_id", tagId );
        return intent;
    }

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setDrawersLocked( false );

		// A missing extra gives id 0.
		tagId = getIntent().getLongExtra("tag_id", 0);
		Tag topLevelTag = null;

		try
        {
            // Any failure to fetch the tag or read its name is printed and leaves the title
            // unchanged; the fragment is still added.
            topLevelTag = (Tag) ModelManager.getInstance().getModel( Model.ModelType.TAG, tagId, true);
            setTitle(topLevelTag.displayName);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }


		// Load events fragment
		fragment = getSupportFragmentManager().findFragmentById(AppResources.IdRes.content_frame);
		if (fragment == null)
        {
			fragment = EventDao.getChildTags(tagId).isEmpty() ? SecondaryTagFragment.newInstance() : new RootTagFragment();

            Bundle args = new Bundle();
            // The id is passed on as a long "tag_id" argument, which both fragment types read in
            // onCreate.
            args.putLong("tag_id", getIntent().getLongExtra("tag_id", 0));
            fragment.setArguments(args);

			// Show it
			if (fragment != null)
            {
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.add(AppResources.IdRes.content_frame, fragment);
                ft.commit();
			}
		}
	}
}
