/*
 * Makes a span of text clickable by forwarding each click to the wrapped View listener, which must
 * not be null.
 */
package com.bridania.master.util;

import android.text.style.ClickableSpan;
import android.view.View;

public final class OnClickSpan extends ClickableSpan {

	private android.view.View.OnClickListener listener;

	public OnClickSpan(android.view.View.OnClickListener listener) {
		this.listener = listener;
	}

	@Override
	public final void onClick(View widget) {
		listener.onClick(widget);
	}
}
