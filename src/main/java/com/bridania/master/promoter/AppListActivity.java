package com.bridania.master.promoter;

import com.bridania.master.general.NothingHereYetActivity;

/**
 * The promoter's list of events and their apps. This app is a single festival, so it shows that
 * there is nothing yet.
 */
public class AppListActivity extends NothingHereYetActivity {
}
