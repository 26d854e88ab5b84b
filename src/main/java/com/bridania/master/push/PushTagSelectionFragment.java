/*
 * Shows every topic from the push_tags string array as a multiple-choice list, checks the ones
 * stored under the push_tags preference, and on Next writes the checked set back and hands control
 * to the Listener the host supplies. The list is filled in onViewCreated and read back in onClick,
 * so both depend on the tagList field. The Listener is resolved at attach time, before either of
 * them runs.
 */
package com.bridania.master.push;

import android.app.Activity;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.bridania.master.AppResources;
import com.bridania.master.analytics.Analytics;
import com.bridania.master.base.BaseFragment;

import java.util.HashSet;
import java.util.Set;

/**
 * Onboarding page where the user picks the push message topics (tags) to receive. Next stores the
 * picked tags, tracks each choice and moves on.
 */
public class PushTagSelectionFragment extends BaseFragment {

    /**
     * Implemented by the host and called once the choice has been stored.
     */
    public interface Listener {

        void onLisnrNext();
    }

    private Listener listener;
    private ListView tagList;

    public static PushTagSelectionFragment newInstance() {
        return new PushTagSelectionFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        listener = getCallback(Listener.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(AppResources.LayoutIds.onboarding_push_tag_selection_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tagList = (ListView) view.findViewById(AppResources.IdRes.push_tag_list);
        tagList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        String[] tags = getResources().getStringArray(AppResources.ArrayRes.push_tags);
        tagList.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_multiple_choice, tags));
        // With no stored set every topic starts checked. Once a set has been saved, even an empty
        // one, only its members are checked, so saving with nothing picked leaves every box clear
        // next time.
        Set<String> chosen = PreferenceManager.getDefaultSharedPreferences(getActivity()).getStringSet("push_tags", null);
        for (int i = 0; i < tags.length; i++) {
            tagList.setItemChecked(i, chosen == null || chosen.contains(tags[i]));
        }
        setClickListeners(AppResources.IdRes.push_tag_next_btn);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == AppResources.IdRes.push_tag_next_btn) {
            // A fresh set replaces the stored one wholesale, so unchecked topics drop out.
            Set<String> chosen = new HashSet<>();
            for (int i = 0; i < tagList.getCount(); i++) {
                String tag = (String) tagList.getItemAtPosition(i);
                boolean on = tagList.isItemChecked(i);
                if (on) {
                    chosen.add(tag);
                }
                // Every topic is tracked, checked or not, with an on or off action and the topic
                // as its label, so three topics give three events per tap.
                Analytics.trackEventWithLabel(getActivity(), getString(AppResources.StringRes.analytics_category_onboarding_push),
                        getString(on ? AppResources.StringRes.analytics_action_on : AppResources.StringRes.analytics_action_off), tag);
            }
            // apply updates the in-memory preferences at once and writes to disk later, so the
            // host called next already sees the new set.
            PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putStringSet("push_tags", chosen).apply();
            listener.onLisnrNext();
        } else {
            super.onClick(v);
        }
    }
}
