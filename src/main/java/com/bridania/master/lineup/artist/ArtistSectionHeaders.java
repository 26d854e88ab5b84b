/*
 * Splits an alphabetical artist list into sections by the first letter of each name, ignoring a
 * leading "the ". isNewSection compares consecutive artists, and getSectionView shows the
 * upper-cased letter in an inflated separator row. For example, "The Cure" followed by "Coldplay"
 * gives "cure" and "coldplay", both starting with 'c', so no new header appears between them.
 */
package com.bridania.master.lineup.artist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.bridania.master.AppResources;
import com.bridania.master.adapter.CompositeListAdapter;
import com.bridania.master.model.Artist;

import java.util.Locale;

public final class ArtistSectionHeaders implements CompositeListAdapter.SectionHeaderProvider {
    private final LayoutInflater inflater;

    @Override
    public final boolean isNewSection(Object o1, Object o2) {
        Artist prev = (Artist) o1;
        Artist curr = (Artist) o2;

        // No previous artist means the first item, which always starts a section.
        if (o1 == null) {
            return true;
        } else {
            String str1 = prev.getName();
            String str2 = curr.getName();

            // A missing name on either side never opens a section.
            if (str1 == null || str2 == null) {
                return false;
            }
            str1 = str1.toLowerCase(Locale.US);
            str2 = str2.toLowerCase(Locale.US);
            if (str1.startsWith("the ")) {
                str1 = str1.substring(4);
            }
            if (str2.startsWith("the ")) {
                str2 = str2.substring(4);
            }
            // This compares only the first character after lower-casing and removing the article.
            return str1.charAt(0) != str2.charAt(0);
        }
    }

    @Override
    public final View getSectionView(Object obj, View convertView) {
        Artist artist = (Artist) obj;

        if (convertView == null) {
            // The separator row is inflated only when no recycled view is supplied.
            convertView = inflater.inflate(AppResources.LayoutIds.list_separator_default, null);
        }

        String name = artist.getName();
        // This uses the default locale, while isNewSection lowercases with Locale.US.
        name = name.toLowerCase(Locale.getDefault());
        if (name.startsWith("the ")) {
            name = name.substring(4);
        }

        final char c = name.charAt(0);
        ((TextView)convertView.findViewById(AppResources.IdRes.text)).setText(String.valueOf(Character.toUpperCase(c)));
        return convertView;
    }

    public ArtistSectionHeaders(Context context) {
        super();
        inflater = LayoutInflater.from(context);
    }
}
