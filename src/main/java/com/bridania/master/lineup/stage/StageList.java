package com.bridania.master.lineup.stage;

import com.bridania.master.model.Stage;
import com.bridania.master.modelcore.cache.Model2;

import java.util.List;

/**
 * Model2 payload holding a list of stages; the field stays null until assigned.
 */
public final class StageList implements Model2
{
    public List<Stage> stages;
}
