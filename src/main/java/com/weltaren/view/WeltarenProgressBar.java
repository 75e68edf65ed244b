package com.weltaren.view;

import android.content.Context;
import android.widget.ProgressBar;

/**
 * Horizontal bar of the offer wall's accumulation view, from 0 to 100.
 */
public class WeltarenProgressBar extends ProgressBar {

	public WeltarenProgressBar(Context context) {
		super(context, null, android.R.attr.progressBarStyleHorizontal);
		setMax(100);
	}
}
