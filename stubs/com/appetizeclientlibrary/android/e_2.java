/*
 * Stand-in for the Appetize client library's sign-up callback holder (obfuscated name).
 */
package com.appetizeclientlibrary.android;

import com.appetizeclientlibrary.android.rest.APIHelper;

public final class e_2 {

    private e_2() {
    }

    public interface a_2 {
        void onSignUpSuccess();

        void onSignUpFailure(APIHelper.APIError error);
    }
}
