package com.bridania.master.discover;

import com.bridania.master.LandingActivity;

/**
 * The home screen of the DISCOVER launch mode.
 */
public class DiscoverMultiActivity extends LandingActivity {
}
