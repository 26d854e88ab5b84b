/*
 * A shareable profile needs to provide only one thing, its name.
 */
package com.bridania.master.profile;

/**
 * Anything a profile screen can share: its name fills 'ARTIST' in the share message.
 */
public interface ArtistInfo {
    String getName();
}
