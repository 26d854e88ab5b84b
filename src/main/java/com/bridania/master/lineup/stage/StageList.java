package com.bridania.master.lineup.stage;

import com.bridania.master.model.Stage;
import com.bridania.master.modelcore.cache.CachedModel;

import java.util.List;

/**
 * CachedModel payload holding a list of stages; the field stays null until assigned.
 */
public final class StageList implements CachedModel
{
    public List<Stage> stages;
}
