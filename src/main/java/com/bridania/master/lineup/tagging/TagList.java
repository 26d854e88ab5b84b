package com.bridania.master.lineup.tagging;

import com.bridania.master.model.Tag;
import com.bridania.master.modelcore.cache.Model2;

import java.util.List;

public final class TagList implements Model2 {

    public List<Tag> tags;

}
