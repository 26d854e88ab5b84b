/*
 * Logs one info line when constructed, saying whether location was requested; the application
 * argument is accepted, but no session state is kept.
 */
package com.bridania.master.lisnr;

import android.app.Application;
import android.util.Log;

/**
 * A LISNR listening session (audio tones heard through the microphone, optionally with the
 * location). The LISNR SDK and a microphone are absent on this host, so the session only notes
 * that it was opened.
 */
public class LisnrSession {

    public LisnrSession(Application application, boolean locationEnabled) {
        Log.i("LisnrSession", "opened, location " + (locationEnabled ? "on" : "off") + "; no LISNR SDK on this host");
    }
}
