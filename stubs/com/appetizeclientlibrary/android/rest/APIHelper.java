/*
 * Stand-in for the Appetize client library's APIHelper; the app uses only its error type.
 */
package com.appetizeclientlibrary.android.rest;

public class APIHelper {

    public static class APIError {
    }
}
