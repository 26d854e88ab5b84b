/*
 * Shows one text row per friend entry, in list order: onCreateViewHolder makes a padded plain
 * TextView, and onBindViewHolder writes the friend's name plus optional lines into it. The adapter
 * reads the list it was given directly, so changes to that list appear only after the usual notify
 * calls.
 */
package com.bridania.master.onboarding;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

/**
 * The friends row of the sharing setup page: each friend's name, with how many of the festival's
 * events they are going to and whether they share their location.
 */
final class FriendsAdapter extends RecyclerView.Adapter<FriendsAdapter.Holder> {

    private final Context context;
    private final List<SharingSetupFragment.FriendEntry> friends;

    FriendsAdapter(Context context, List<SharingSetupFragment.FriendEntry> friends) {
        this.context = context;
        this.friends = friends;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView text = new TextView(context);
        // setPadding takes raw pixels, so this is 16 pixels on every side whatever the screen
        // density.
        text.setPadding(16, 16, 16, 16);
        return new Holder(text);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        SharingSetupFragment.FriendEntry entry = friends.get(position);
        StringBuilder text = new StringBuilder(entry.friend.name);
        // A negative count hides the events line; a friend going to 3 events who shares location
        // gets the name, "3 events" and "location shared" on three lines.
        if (entry.mutualCount >= 0) {
            text.append("\n").append(entry.mutualCount).append(" events");
        }
        if (entry.shared) {
            text.append("\nlocation shared");
        }
        holder.text.setText(text);
    }

    @Override
    public int getItemCount() {
        return friends.size();
    }

    static final class Holder extends RecyclerView.ViewHolder {

        final TextView text;

        Holder(TextView text) {
            super(text);
            this.text = text;
        }
    }
}
