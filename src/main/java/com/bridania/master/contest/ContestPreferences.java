/*
 * Gives access to the private "contest" SharedPreferences file through Store, whose
 * sharedPreferences field callers read and edit directly.
 */
package com.bridania.master.contest;

import android.content.Context;
import android.content.SharedPreferences;

import com.bridania.master.util.AppContext;

/**
 * Stored contest state: whether this device has registered ("is_registered").
 */
public final class ContestPreferences {

    private ContestPreferences() {
    }

    public static final class Store {

        public final SharedPreferences sharedPreferences;

        private Store(Context context) {
            sharedPreferences = context.getSharedPreferences("contest", Context.MODE_PRIVATE);
        }

        public static Store getInstance() {
            // Each call wraps the application context in a new Store, so AppContext.appContext
            // must be set before the first call.
            return new Store(AppContext.appContext);
        }
    }
}
