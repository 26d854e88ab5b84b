package com.bridania.master.discover;

import com.bridania.master.LandingActivity;

/**
 * The home screen of the DISCOVER launch mode when GP_V3_DISCOVER_ENABLED is set.
 */
public class DiscoverMultiActivityV3 extends LandingActivity {
}
