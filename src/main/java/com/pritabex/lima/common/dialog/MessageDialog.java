/*
 * Fills the base content area with text views and a check box, each set through its own setter
 * after construction. Sub and bottom texts go through a helper that hides a view when given null,
 * while the main text and the check are set directly. makeConfirmDialog builds the common
 * single-button form.
 */
package com.pritabex.lima.common.dialog;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.pritabex.lima.R;

/**
 * Dialog with a main text, optional left-aligned and centred sub texts, a bottom text and a
 * "don't show again" check. Its layout also holds the hidden progress views that ProgressDialog
 * shows.
 */
public class MessageDialog extends DialogBase {
	private TextView mainText;
	private TextView subLeftText;
	private TextView subCenterText;
	private TextView bottomText;
	private CheckBox checkBox;

	public MessageDialog(Context context) {
		super(context, true);
	}

	/**
	 * Title, message and a single confirm button (BUTTON_1); returned without being shown.
	 */
	public static MessageDialog makeConfirmDialog(Context context, int titleRes, int messageRes, DialogListener listener) {
		MessageDialog dialog = new MessageDialog(context);
		dialog.setTitle(titleRes);
		dialog.setMainText(messageRes);
		dialog.setButtonText(ButtonIndex.BUTTON_1, R.string.btn_confirm);
		// With BUTTON_2 gone, the listener only ever receives BUTTON_1, and the dialog can still
		// be cancelled because it is cancelable.
		dialog.getButton(ButtonIndex.BUTTON_2).setVisibility(View.GONE);
		dialog.setListener(listener);
		return dialog;
	}

	@Override
	protected void setContents(RelativeLayout layoutContentRoot) {
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View root = inflater.inflate(R.layout.dialog_message_content, layoutContentRoot, true);

		mainText = (TextView) root.findViewById(R.id.message_main_text);
		subLeftText = (TextView) root.findViewById(R.id.message_sub_left_text);
		subCenterText = (TextView) root.findViewById(R.id.message_sub_center_text);
		bottomText = (TextView) root.findViewById(R.id.message_bottom_text);
		checkBox = (CheckBox) root.findViewById(R.id.message_check);
	}

	public void setMainText(int resId) {
		mainText.setText(resId);
	}

	public void setMainText(String text) {
		mainText.setText(text);
	}

	public void setMainTextSize(int px) {
		// Sizes are taken in pixels, not sp, so callers must convert scaled sizes themselves.
		mainText.setTextSize(TypedValue.COMPLEX_UNIT_PX, px);
	}

	public void setSubCenterText(int resId) {
		setSubCenterText(mContext.getString(resId));
	}

	/**
	 * A null text hides the centred sub text.
	 */
	public void setSubCenterText(String text) {
		setText(subCenterText, text);
	}

	/**
	 * Shows the centred sub text with the range [start, end) in the point colour; the range is
	 * clamped to the text, and an empty range leaves the text plain.
	 */
	public void setSubCenterColoredText(String text, int start, int end) {
		SpannableString spannable = new SpannableString(text);
		start = Math.max(0, Math.min(start, text.length()));
		// For example, text of length 10 with start -2 and end 15 becomes [0, 10). Start 12 with
		// end 5 becomes [10, 10), which is empty, so no span is set.
		end = Math.max(start, Math.min(end, text.length()));
		if (start < end) {
			spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.color_3898d3)),
					start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		subCenterText.setText(spannable);
		// Unlike setSubCenterText, this always shows the view, even for an empty text.
		subCenterText.setVisibility(View.VISIBLE);
	}

	public void setSubLeftText(int resId) {
		setSubLeftText(mContext.getString(resId));
	}

	public void setSubLeftText(String text) {
		setText(subLeftText, text);
	}

	public void setSubLeftTextSize(int px) {
		subLeftText.setTextSize(TypedValue.COMPLEX_UNIT_PX, px);
	}

	public void setSubLeftTextLineSpacing(int px) {
		// px is added to the normal line height, and the multiplier 1.0 leaves the base spacing
		// unchanged.
		subLeftText.setLineSpacing(px, 1.0f);
	}

	public void setBottomText(int resId) {
		setText(bottomText, mContext.getString(resId));
	}

	public void setUseCheck(boolean use) {
		checkBox.setVisibility(use ? View.VISIBLE : View.GONE);
	}

	public void setCheckLabel(int resId) {
		checkBox.setText(resId);
	}

	public boolean isChecked() {
		// Reads the check state whether or not setUseCheck made the check visible.
		return checkBox.isChecked();
	}

	private void setText(TextView view, String text) {
		view.setText(text);
		// Only null hides the view; an empty string leaves it visible with no text.
		view.setVisibility(text == null ? View.GONE : View.VISIBLE);
	}
}
