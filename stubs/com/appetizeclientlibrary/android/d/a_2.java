/*
 * Stand-in for the Appetize client library's card-type helper (obfuscated name): the card
 * network from the number's leading digits.
 */
package com.appetizeclientlibrary.android.d;

public final class a_2 {

    private a_2() {
    }

    public static String a(String number) {
        if (number == null) {
            return "";
        }
        if (number.startsWith("4")) {
            return "VISA";
        }
        if (number.matches("5[1-5].*|2[2-7].*")) {
            return "MC";
        }
        if (number.matches("3[47].*")) {
            return "AMEX";
        }
        if (number.matches("6011.*|65.*|64[4-9].*")) {
            return "DISC";
        }
        return "";
    }
}
