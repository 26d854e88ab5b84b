/*
 * Dialog button listener that only dismisses the dialog, whichever button was pressed.
 */
package com.bridania.master.util;

import android.content.DialogInterface;

public final class DismissClickListener implements DialogInterface.OnClickListener {

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
