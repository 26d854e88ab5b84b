/*
 * Stand-in for the Appetize client library's login callback holder (obfuscated name).
 */
package com.appetizeclientlibrary.android;

import com.appetizeclientlibrary.android.data.User;
import com.appetizeclientlibrary.android.rest.APIHelper;

public final class d_2 {

    private d_2() {
    }

    public interface a_2 {
        void a(User user);

        void onFailure(APIHelper.APIError error);
    }
}
