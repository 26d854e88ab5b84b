/*
 * Reuses the map pin search suggestion provider unchanged under this package.
 */
package com.lorrorix.countyfair;

import com.bridania.master.map.MapPinSearchSuggestionProvider;

public class MPSSP extends MapPinSearchSuggestionProvider {
}
