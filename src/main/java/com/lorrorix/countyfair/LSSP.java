/*
 * Reuses the lineup search suggestion provider unchanged under this package.
 */
package com.lorrorix.countyfair;

import com.bridania.master.lineup.lineup.LineupSearchSuggestionProvider;

public class LSSP extends LineupSearchSuggestionProvider {
}
