/*
 * Shows the partner list. When its view is created it shows a progress bar, unless data was
 * already delivered, and asks ModelManager for the "Partners" model, passing itself as the
 * CachedModel.Resolver. As resolver, load reads partner ids from the app database, loads those
 * partners and sorts them by sortOrder. resolve reuses a model it is handed and loads only when
 * given null. store hides the progress bar, shows the empty layout when there are no partners, and
 * installs a fresh PartnersAdapter inside a CompositeListAdapter. Tapping a row opens the
 * partner's website, and a feature flag picks how the partner is looked up.
 */
package com.bridania.master.lineup.partner;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.bridania.master.AppResources;
import com.bridania.master.adapter.CompositeListAdapter;
import com.bridania.master.analytics.Analytics;
import com.bridania.master.base.BaseListFragment;
import com.bridania.master.database.DatabaseManager;
import com.bridania.master.settings.AppSettings;
import com.bridania.master.model.EventDao;
import com.bridania.master.model.ReviewDetailTable;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelManager;
import com.bridania.master.modelcore.cache.CachedModel;
import com.bridania.master.util.AppUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PartnersFragment extends BaseListFragment implements
		View.OnClickListener, CachedModel.Resolver {

	private static final String TAG = PartnersFragment.class.getSimpleName();

	/**
	 * Set once store has delivered data, so a recreated view does not show the progress bar again.
	 */
	private Boolean dataLoaded = false;

	private PartnersAdapter adapter;

	private RelativeLayout emptyLayout;

	private ProgressBar progressBar;

	public static PartnersFragment newInstance() {
		return new PartnersFragment();
	}

	// -------------------------------------------------------------------------
	// Fragment
	// -------------------------------------------------------------------------

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(AppResources.LayoutIds.partners_activity,
				container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		emptyLayout = (RelativeLayout) view
				.findViewById(AppResources.IdRes.empty_layout);
		progressBar = (ProgressBar) view
				.findViewById(AppResources.IdRes.progress_bar);

		if (!dataLoaded) {
			progressBar.setVisibility(View.VISIBLE);
		}

		// Issued on every view creation, and the result arrives through store.
		ModelManager.getInstance().requestModel("Partners", this);
	}

	@Override
	public void onPause() {

		// The adapter exists only after store has run, so these lifecycle calls are skipped until
		// then.
		if (adapter != null) {
			adapter.pause();
		}

		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();

		if (adapter != null) {
			adapter.resume();
			// Rebinds the rows after resume so images are requested again through the
			// re-initialised loader.
			adapter.notifyDataSetChanged();
		}
	}

	// -------------------------------------------------------------------------
	// Other
	// -------------------------------------------------------------------------

	@Override
	public final void onListItemClick(ListView l, View v, int position, long id) {

		// With the flag on, the partner is looked up by the row id through ModelManager; with it
		// off, it is read from the adapter by position.
		if (AppSettings.getInstance().getBoolean(
				AppResources.FeatureFlag.GP_LINEUP_CLICKABLE_PARTNERS)) {

			ReviewDetailTable partner;

			try {
				partner = (ReviewDetailTable) ModelManager.getInstance()
						.getModel(Model.ModelType.PARTNERS, id, true);
			} catch (Exception e) {
				// A failed lookup is printed and the click is ignored.
				e.printStackTrace();
				return;
			}

			String website = partner.website;

			if (website != null) {
				if (!website.contains("http://")
						&& !website.contains("https://")) {
					website = "http://" + website;
				}

				Intent i = new Intent();
				i.setAction(Intent.ACTION_VIEW);
				i.setData(Uri.parse(website));
				startActivity(i);
			}
		} else {
			final ReviewDetailTable partner = adapter.getPartner(position);
			final String name = partner.name;
			final String website = partner.website;

			// Partners whose name contains "Android" show their name in a message and open no
			// website.
			if (name.contains("Android")) {
				AppUtils.showMessage(this.getActivity(), name);
				new StringBuilder("Position = ").append(position)
						.append(" Name = ").append(name);

			} else {
				// Null or empty websites are ignored; an opening or tracking failure is printed
				// and swallowed.
				if (null != website && !website.isEmpty()) {
					try {

						// add http onto link if needed
						String url = partner.website;
						if (!url.contains("http://")
								&& !url.contains("https://")) {
							url = "http://" + url;
						}

						Uri uri = Uri.parse(url);
						Intent i = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(i);

						Analytics
								.trackEventWithLabel(
										getActivity(),
										getResources()
												.getString(
														AppResources.StringRes.analytics_category_partner),
										getResources()
												.getString(
														AppResources.StringRes.analytics_action_click),
										partner.name);

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	@Override
	public void onClick(View v) {

	}

	// -------------------------------------------------------------------------
	// Resolver
	// -------------------------------------------------------------------------

	@Override
	public final CachedModel load() {
		// Builds the model: partner ids come from the app database and AppUtils turns them into
		// partner records.
		final List<Long> ids = EventDao.getPartnerIds(DatabaseManager
				.getAppDatabase());
		final PartnerListData data = new PartnerListData();
		data.partners = AppUtils.loadPartners(ids);

		final Comparator cmp = new Comparator<ReviewDetailTable>() {
			@Override
			public final int compare(final ReviewDetailTable lhs, final ReviewDetailTable rhs) {
				// Ascending sortOrder; for example, sortOrder 3 against 7 gives -4, so the 3 is
				// listed first.
				return (int) (lhs.sortOrder - rhs.sortOrder);
			}
		};
		ModelManager.getInstance();
		Collections.sort(data.partners, cmp);

		return data;
	}

	@Override
	public final CachedModel resolve(CachedModel model) {
		// A model that is already present is returned as is; only null triggers a fresh load.
		return model == null ? load() : model;
	}

	@Override
	public final void store(final CachedModel model) {
		// Delivery can come after the fragment is detached, when getActivity() is null and the
		// views may be gone.
		if (getActivity() == null) {
			// not attached to an activity, so discard the loaded partners
			return;
		}

		progressBar.setVisibility(View.GONE);
		dataLoaded = true;

		final PartnerListData data = (PartnerListData) model;

		// Only shows the empty layout; nothing in this class hides it again.
		if (((PartnerListData) model).partners.size() == 0) {
			emptyLayout.setVisibility(View.VISIBLE);
		}

		if (adapter != null) {
			// Stops the old adapter's image loader before it is replaced.
			adapter.pause();
		}

		adapter = new PartnersAdapter(getActivity(), data);
		adapter.resume();
		// The composite adapter gets no extra row providers here, only the partner rows.
		final ArrayList temp = new ArrayList<>();
		this.setListAdapter(new CompositeListAdapter(adapter, temp));
	}
}
