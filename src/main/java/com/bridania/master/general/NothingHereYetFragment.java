/*
 * Builds its view in code as one centered TextView showing the nothing_here_yet string. It needs
 * no layout or arguments, so any host can place it.
 */
package com.bridania.master.general;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bridania.master.AppResources;
import com.bridania.master.base.BaseFragment;

/**
 * Says that a feature has no content yet.
 */
public class NothingHereYetFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView text = new TextView(inflater.getContext());
        text.setGravity(Gravity.CENTER);
        text.setText(AppResources.StringRes.nothing_here_yet);
        return text;
    }
}
