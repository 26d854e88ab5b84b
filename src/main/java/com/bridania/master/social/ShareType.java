/*
 * Integer constants for the sharing channels, numbered 0 to 3; the private constructor stops
 * instantiation.
 */
package com.bridania.master.social;

/**
 * The ways a profile can be shared.
 */
public final class ShareType {

    public static final int FACEBOOK = 0;
    public static final int TWITTER = 1;
    public static final int EMAIL = 2;
    public static final int SMS = 3;

    private ShareType() {}
}
