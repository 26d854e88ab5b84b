package com.bridania.master.retail;

import com.bridania.master.scavenger.ScavengerHuntActivity;

/**
 * The drawer's POI explore entry (loaded by name): the scavenger hunt through the points of
 * interest.
 */
public class PoiExploreActivity extends ScavengerHuntActivity {
}
