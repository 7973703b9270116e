/*
 * Extends the message dialog with a progress area whose views are looked up by id once the base
 * constructor has set up the layout. Callers pick a spinning or a percentage bar with
 * setProgressType, fill the two text labels, and fetch the percentage bar to drive it themselves.
 */
package com.pritabex.lima.common.dialog;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pritabex.lima.R;

public class ProgressDialog extends MessageDialog {
	private RelativeLayout progressLayout;
	private ProgressBar infinityProgress;
	private ProgressBar percentProgress;
	private LinearLayout progressTextArea;
	private TextView progressTextBlue;
	private TextView progressTextWhite;
	
	public ProgressDialog(Context context) {
		super(context);

		progressLayout = (RelativeLayout) findViewById(R.id.vg_progress);
		infinityProgress = (ProgressBar) findViewById(R.id.progress_infinity);
		percentProgress = (ProgressBar) findViewById(R.id.progress_percent);
		progressTextArea = (LinearLayout) findViewById(R.id.prog_text_area);
		progressTextBlue = (TextView) findViewById(R.id.prog_text_blue);
		progressTextWhite = (TextView) findViewById(R.id.prog_text_white);
		
		// The back key cannot cancel this dialog, so the code that shows it has to dismiss it.
		setCancelable(false);
	}
	
	public ProgressBar getPercentProgress() {
		return percentProgress;
	}
	
	/**
	 * Returns the indeterminate bar, not the percentage one.
	 */
	@Deprecated
	public ProgressBar getProgress() {
		return infinityProgress;
	}

	public void setProgressText(String textBlue, String textWhite) {
		progressTextBlue.setText(textBlue);
		progressTextWhite.setText(textWhite);
	}
	
	public void setProgressTextVisible(boolean visible) {
		progressTextArea.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
	
	public void setProgressType(ProgressType type) {
		// The container is made visible on every call, but a type other than the two handled,
		// including null, leaves both bars as they were.
		progressLayout.setVisibility(View.VISIBLE);

		if (type == ProgressType.CONTINUOUS) {
			infinityProgress.setVisibility(View.VISIBLE);
			percentProgress.setVisibility(View.GONE);
		} else if (type == ProgressType.PROGRESS) {
			infinityProgress.setVisibility(View.GONE);
			percentProgress.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void show() {
		super.show();
	}
	
	public enum ProgressType {
		CONTINUOUS, PROGRESS
	}
}
