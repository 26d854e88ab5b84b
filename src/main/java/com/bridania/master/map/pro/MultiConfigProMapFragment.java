/*
 * Base fragment that, on creation, reads an array of map configurations from its arguments and
 * keeps it as a list.
 */
package com.bridania.master.map.pro;

import android.os.Bundle;

import com.bridania.master.map.MapConfiguration;
import com.bridania.master.util.BundleUtils;

import java.util.Arrays;
import java.util.List;

public abstract class MultiConfigProMapFragment extends ProRootMapFragment {
    private List<MapConfiguration> mapConfigurations;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arrays.asList wraps the array as a fixed-size list, so the list cannot grow or shrink.
        mapConfigurations = Arrays.asList(BundleUtils.<MapConfiguration>getValue("map_configuration", getArguments()));
    }
}
