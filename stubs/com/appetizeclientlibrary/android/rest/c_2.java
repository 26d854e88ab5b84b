/*
 * Stand-in for the Appetize client library's payment client (obfuscated name): saves a card for
 * the logged-in user on this device. Results are delivered on the main thread.
 */
package com.appetizeclientlibrary.android.rest;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class c_2 {

    private final Context context;

    private c_2(Context context) {
        this.context = context.getApplicationContext();
    }

    public static c_2 c(Context context) {
        return new c_2(context);
    }

    public void savePaymentMethod(String userId, String venueId, String token, String name, String cardNumber,
            String expiration, String apiKey, final a_2 callback) {
        final boolean ok = userId != null && cardNumber != null && cardNumber.matches("\\d{13,19}")
                && expiration != null && expiration.matches("(0[1-9]|1[0-2])/\\d\\d");
        if (ok) {
            context.getSharedPreferences("appetize_stand_in", Context.MODE_PRIVATE).edit()
                    .putString("card:" + userId, cardNumber.substring(cardNumber.length() - 4) + " " + expiration).apply();
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (ok) {
                    callback.onSuccess();
                } else {
                    callback.onFailure(new APIHelper.APIError());
                }
            }
        });
    }

    public interface a_2 {
        void onSuccess();

        void onFailure(APIHelper.APIError error);
    }
}
