/*
 * Shows the post dialog layout and routes its buttons through the fragment's single onClick. The
 * base class wires only the tweet button, which shares the festival hashtag through ShareHelper
 * and then closes the dialog. Subclasses register more button ids with setButtonClickListeners and
 * override sharePost to change the text.
 */
package com.bridania.master.social;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bridania.master.AppResources;
import com.bridania.master.settings.AppSettings;

/**
 * Dialog to post about the festival: its tweet button opens the tweet composer with the
 * festival hashtag. Subclasses add their own buttons and post text.
 */
public class PostDialogFragment extends DialogFragment implements View.OnClickListener {

    public static PostDialogFragment newInstance() {
        return new PostDialogFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(AppResources.LayoutIds.post_dialog, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setButtonClickListeners(AppResources.IdRes.post_dialog_twitter_btn);
    }

    /**
     * Needs the view to exist, as it does in onViewCreated, and every id must be present in the
     * layout.
     */
    public void setButtonClickListeners(int... ids) {
        for (int id : ids) {
            getView().findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == AppResources.IdRes.post_dialog_twitter_btn) {
            // The share runs before the dismiss; other ids are ignored here, so subclasses handle
            // them in their own onClick.
            sharePost();
            dismiss();
        }
    }

    protected void sharePost() {
        // The text is "#" followed by the hashtag from settings, e.g. "#fest".
        ShareHelper.shareTweet(this, "#" + AppSettings.getInstance().getHashtag());
    }
}
