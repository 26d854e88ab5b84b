/*
 * Volley POST string request that sends a string given by the caller as its body.
 */
package com.bridania.master.contest;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

final class RawBodyRequest extends StringRequest {

	final String body;

	RawBodyRequest(String url, Response.Listener listener, Response.ErrorListener errorListener, String body) {
		super(Method.POST, url, listener, errorListener);
		this.body = body;
	}

	@Override public byte[] getBody() {
		// getBytes with no charset encodes with the platform default charset.
		return body.getBytes();
	}
}
