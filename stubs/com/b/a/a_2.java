// Stand-in for the unidentified one-letter crash log SDK (com.b.a), written from its callers: it
// logs the reported messages and exceptions.
package com.b.a;

import android.util.Log;

public class a_2 {

    public static void a(String message) {
        Log.e("CrashLog", message);
    }

    public static void a(Throwable throwable) {
        Log.e("CrashLog", "caught", throwable);
    }
}
