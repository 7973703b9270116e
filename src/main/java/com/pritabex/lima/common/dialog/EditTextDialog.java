/*
 * Inflates its views into the base content area and leaves all setup to the caller; text, length
 * limit, password check and text watcher are each opt-in through setters. Masking depends on the
 * check being visible, so the caller must call setShowCheckBox for the field to become a password
 * field at all. Calling setCheckBox before that only records the checked state.
 */
package com.pritabex.lima.common.dialog;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pritabex.lima.R;

/**
 * Dialog with a message and a one-line text field, for nicknames and Wi-Fi passwords. For
 * passwords a "show password" check can be shown; while it is unchecked the text is masked.
 */
public class EditTextDialog extends DialogBase {
	private TextView mainText;
	private EditText editText;
	private CheckBox showPasswordCheck;

	public EditTextDialog(Context context) {
		super(context, true);
	}

	@Override
	protected void setContents(RelativeLayout layoutContentRoot) {
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View root = inflater.inflate(R.layout.dialog_edit_text_content, layoutContentRoot, true);

		mainText = (TextView) root.findViewById(R.id.edit_main_text);
		editText = (EditText) root.findViewById(R.id.edit_text);
		// The check listener is registered here, but updatePasswordMasking ignores changes while
		// the check is hidden.
		showPasswordCheck = (CheckBox) root.findViewById(R.id.edit_show_password);
		showPasswordCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				updatePasswordMasking();
			}
		});
	}

	public void setMainText(String text) {
		mainText.setText(text);
	}

	public String getEditTextString() {
		return editText.getText().toString();
	}

	public void setEditTextString(String text) {
		editText.setText(text);
		// Moves the cursor to the end of the new text. If setTextWathcerListener was called
		// earlier, this also updates the confirm button.
		editText.setSelection(editText.getText().length());
	}

	public void setEditTextMaxLength(int maxLength) {
		// Replaces any filters already on the field with this single length limit.
		editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });
	}

	/**
	 * Shows the "show password" check, which makes the field a password field.
	 */
	public void setShowCheckBox() {
		showPasswordCheck.setVisibility(View.VISIBLE);
		updatePasswordMasking();
	}

	public void setCheckBox(boolean checked) {
		showPasswordCheck.setChecked(checked);
		updatePasswordMasking();
	}

	/**
	 * Enables the confirm button (BUTTON_2) only while the field holds text.
	 */
	public void setTextWathcerListener() {
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The button state changes only on text edits, so before the first edit it keeps
				// whatever the layout or caller set.
				mButton2.setEnabled(s.length() > 0);
			}
		});
	}

	private void updatePasswordMasking() {
		if (showPasswordCheck.getVisibility() != View.VISIBLE) {
			return;
		}
		int variation = showPasswordCheck.isChecked()
				? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD : InputType.TYPE_TEXT_VARIATION_PASSWORD;
		// Changing the input type can move the cursor, so the next line puts it back at the end.
		editText.setInputType(InputType.TYPE_CLASS_TEXT | variation);
		editText.setSelection(editText.getText().length());
	}
}
