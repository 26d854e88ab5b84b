// Stand-in for Twitter Kit's com.twitter.sdk.android.core.Result.
package com.twitter.sdk.android.core;

/**
 * The data a successful Twitter call delivers.
 */
public class Result<T> {

    public final T data;

    public Result(T data) {
        this.data = data;
    }
}
