/*
 * Builds the shared frame in its constructor and lets subclasses add their views through
 * setContents before any setter can be called. Buttons, title and listener are set up after
 * construction through the public setters. The click handler combines the subclass hook with the
 * optional DialogListener and dismisses accordingly.
 */
package com.pritabex.lima.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pritabex.lima.R;

/**
 * Base of the app's dialogs: an optional title, a content area that each subclass fills in
 * setContents, and two buttons. BUTTON_1 is the left (cancel) button, BUTTON_2 the right
 * (confirm) one.
 *
 * A click first runs the subclass hook (onButton1Clicked / onButton2Clicked); when a listener is
 * set, its answer decides instead. true closes the dialog, false keeps it open.
 */
public abstract class DialogBase extends Dialog implements DialogInterface.OnDismissListener {

	public enum ButtonIndex {
		BUTTON_1, BUTTON_2
	}

	public interface DialogListener {
		/**
		 * @return true to close the dialog, false to keep it open
		 */
		boolean onButtonClicked(Dialog dialog, ButtonIndex index);
	}

	protected Context mContext;
	protected Button mButton1;
	protected Button mButton2;

	private TextView mTitleText;
	private DialogListener mListener;

	/**
	 * setContents is called from here, after mContext and the buttons are set, so subclass fields
	 * assigned there must have no initialisers (they would run after this constructor).
	 */
	public DialogBase(Context context, boolean cancelable) {
		// requestWindowFeature must come before setContentView, because Dialog rejects feature
		// requests once content has been added.
		super(context);
		mContext = context;

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		View root = LayoutInflater.from(context).inflate(R.layout.dialog_base, null);
		setContentView(root);
		// The flag governs cancelling with the back key; button clicks close the dialog through
		// the listener below regardless of it.
		setCancelable(cancelable);

		mTitleText = (TextView) root.findViewById(R.id.dialog_title);
		mButton1 = (Button) root.findViewById(R.id.dialog_button_1);
		mButton2 = (Button) root.findViewById(R.id.dialog_button_2);
		mButton1.setOnClickListener(buttonClickListener);
		mButton2.setOnClickListener(buttonClickListener);

		setContents((RelativeLayout) root.findViewById(R.id.dialog_content_root));
	}

	/**
	 * Fills the content area; called once from the DialogBase constructor.
	 */
	protected abstract void setContents(RelativeLayout layoutContentRoot);

	protected boolean onButton1Clicked() {
		return true;
	}

	protected boolean onButton2Clicked() {
		return true;
	}

	private final View.OnClickListener buttonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Any view other than mButton1 counts as BUTTON_2; only the two buttons are registered
			// with this listener.
			ButtonIndex index = (v == mButton1) ? ButtonIndex.BUTTON_1 : ButtonIndex.BUTTON_2;
			// The subclass hook always runs, even when a listener is set, so side effects such as
			// ListDialog's submit still happen. Its return value is then overwritten by the
			// listener's answer.
			boolean close = (index == ButtonIndex.BUTTON_1) ? onButton1Clicked() : onButton2Clicked();
			if (mListener != null) {
				close = mListener.onButtonClicked(DialogBase.this, index);
			}
			if (close) {
				dismiss();
			}
		}
	};

	public Button getButton(ButtonIndex index) {
		return (index == ButtonIndex.BUTTON_1) ? mButton1 : mButton2;
	}

	public void setButtonText(ButtonIndex index, int resId) {
		getButton(index).setText(resId);
	}

	public void setButtonText(ButtonIndex index, String text) {
		getButton(index).setText(text);
	}

	public void setListener(DialogListener listener) {
		mListener = listener;
	}

	@Override
	public void setTitle(int titleId) {
		setTitle(mContext.getString(titleId));
	}

	@Override
	public void setTitle(CharSequence title) {
		// The title view becomes visible here, and nothing in this class hides it again, so once
		// set a title cannot be removed.
		mTitleText.setText(title);
		mTitleText.setVisibility(View.VISIBLE);
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
	}
}
