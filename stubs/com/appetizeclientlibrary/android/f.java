/*
 * Stand-in for the Appetize client library's session monitor (obfuscated name): a() is the
 * instance, b() tells whether a user is logged in, a() whether it is listening, a(listener) starts
 * listening and c() stops.
 */
package com.appetizeclientlibrary.android;

import android.content.Context;

public final class f {

    private static f instance;

    private final Context context;
    private a_2 listener;

    private f(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized f a(Context context) {
        if (instance == null) {
            instance = new f(context);
        }
        return instance;
    }

    public boolean b() {
        return b_2.prefs(context).getString("user", null) != null;
    }

    public boolean a() {
        return listener != null;
    }

    public void a(a_2 listener) {
        this.listener = listener;
    }

    public void c() {
        listener = null;
    }

    public interface a_2 {
        void a();

        void b();
    }
}
