/*
 * Puts a bare, titleless indeterminate ProgressBar in a dialog and clears the window background so
 * only the spinner shows.
 */
package com.velverel.lib;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * A spinner on a see-through dialog.
 */
public class AlphaProgressDialog extends Dialog {
	public AlphaProgressDialog(Context context) {
		super(context);
		// Window features must be requested before setContentView, so this call has to stay ahead
		// of it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(new ProgressBar(context));
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}
}
