/*
 * Cached model payload holding a tag list; the field starts null.
 */
package com.bridania.master.lineup.tagging;

import com.bridania.master.model.Tag;
import com.bridania.master.modelcore.cache.CachedModel;

import java.util.List;

public final class TagList implements CachedModel {

    public List<Tag> tags;

}
