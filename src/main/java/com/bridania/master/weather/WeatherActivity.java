package com.bridania.master.weather;

import com.bridania.master.general.NothingHereYetActivity;

/**
 * The weather screen. The tree has no weather source, so it shows that there is nothing yet.
 */
public class WeatherActivity extends NothingHereYetActivity {
}
