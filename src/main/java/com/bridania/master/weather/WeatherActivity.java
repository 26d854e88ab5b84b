package com.bridania.master.weather;

import com.bridania.master.web.WebActivity;

/**
 * The weather screen: the weather page (setting AP_WEATHER_URL), which its opener passes as the
 * web screen's "webview_url", as the parking list's weather button does.
 */
public class WeatherActivity extends WebActivity {
}
