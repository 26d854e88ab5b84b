/*
 * Shows the lineup's stages in a list, loaded through the base class's model request under a key
 * built from the optional filter id. load() picks one of four Stage queries, depending on the
 * alternate-query setting and on whether a filter id was given. store() sets a StageAdapter and
 * wires a search box. The search filters the loaded stages by name on the UI thread at each
 * keystroke, with no delay, and hides the sponsor header during a non-empty query.
 */
package com.bridania.master.lineup.whenwhere;

import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.view.View;

import com.bridania.master.settings.AppSettings;
import com.bridania.master.lineup.stage.StageAdapter;
import com.bridania.master.lineup.stage.StageList;
import com.bridania.master.model.Stage;
import com.bridania.master.util.BundleUtils;

import java.util.ArrayList;
import java.util.List;

public class WhereFragment extends BaseWhenWhereFragment {

    public static final String WHERE_TAG = WhereFragment.class.getSimpleName();

    private long filterId;

    public WhereFragment() {}

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        Bundle args = getArguments();
        // Set before super.onViewCreated, which requests the model under getFragmentKey().
        filterId = BundleUtils.getValueOrDefault("lineup_filter_id", -3L, args);

        super.onViewCreated(view, savedInstanceState);

        if (!dataLoaded) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final String getFragmentKey() {

        // For example, filterId 7 gives "Where7" and the -3 default gives "Where".
        String ret = "Where";

        if (filterId != -3) {
            ret += filterId;
        }

        return ret;
    }

    @Override
    public final com.bridania.master.modelcore.cache.CachedModel load() {

        StageList eventStages = new StageList();

        if (AppSettings.getInstance().useAlternateStageQuery()) {
            if (filterId != -3) {
                eventStages.stages = Stage.getStagesByFilterIdSortedByName(filterId);
            }
            else {
                eventStages.stages = Stage.getAllStagesSortedByName();;
            }
        }
        else {
            if (filterId != -3) {
                eventStages.stages = Stage.getStagesByFilterId(filterId);
            }
            else {
                eventStages.stages = Stage.getStagesSortedByOrder();
            }
        }

        return eventStages;
    }

    @Override
    public final void store(com.bridania.master.modelcore.cache.CachedModel model) {

        try {
            if (getActivity() != null) {

                progressBar.setVisibility(View.GONE);
                dataLoaded = true;
                // Replaces the list adapter with the full stage list.
                setStageAdapter(model);

                final List<Stage> stages = ((StageList) model).stages;
                final SearchView finalSearchView = this.searchView;
                if (stages.size() == 0) {
                    emptyLayout.setVisibility(View.VISIBLE);
                } else {
                    finalSearchView.setVisibility(View.VISIBLE);
                }

                // Each keystroke filters the stages captured from this load, not the current
                // filtered list, so deleting characters widens the results again.
                finalSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        return false;
                    }

                    @Override
                    public boolean onQueryTextChange(String query) {

                        if (sponsorBannerView != null && getListView().getHeaderViewsCount() > 0 && !query.isEmpty()) {
                            getListView().removeHeaderView(sponsorBannerView);
                        }

                        if (sponsorBannerView != null && getListView().getHeaderViewsCount() == 0 && query.isEmpty()) {
                            addSponsorHeader();
                        }

                        List<Stage> searchResultStages = new ArrayList<>();

                        for (Stage stage : stages) {

                            // An empty query matches every stage.
                            if (stage.name.toLowerCase().contains(query.toLowerCase())) {

                                searchResultStages.add(stage);
                            }
                        }

                        StageList mStageListNewResults = new StageList();
                        mStageListNewResults.stages = searchResultStages;

                        setStageAdapter(mStageListNewResults);
                        // Hidden even when no stage matches.
                        emptyLayout.setVisibility(View.GONE);

                        return false;
                    }
                });
            }
        } catch(IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * A null model yields an adapter given a null list. The filter id is passed to StageAdapter
     * only when it is not -3.
     */
    private void setStageAdapter(com.bridania.master.modelcore.cache.CachedModel model) {

        StageList mStageListResults = null;

        if (model != null) {
            mStageListResults = (StageList) model;
        }

        if (filterId != -3) {
            setListAdapter(new StageAdapter(getActivity(), mStageListResults, filterId));
        }
        else {
            setListAdapter(new StageAdapter(getActivity(), mStageListResults));
        }

    }
}
