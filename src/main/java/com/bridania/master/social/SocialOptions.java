package com.bridania.master.social;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable, so it can be put into an Intent or Bundle.
 */
public final class SocialOptions implements Serializable {

    public int selectedTab = -1;
    public int mode = 0;
	public List<String> filters = null;
	/** The Instagram token list: its version (-1 before any is loaded), tokens and the one in use. */
	public int version = -1;
	public List<String> tokens;
	public int tokenIndex;

}
