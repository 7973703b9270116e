/*
 * Fragment that draws a title bar: a text or image title, three action buttons whose icons are
 * chosen by ButtonType, and a badge button for notifications. Callers give each slot a ButtonType
 * through setButton or setButtons. That records the type in buttonTypes, sets the button's
 * visibility and background, and then recomputes the title width. One shared click listener maps
 * the clicked view back to its slot and stored type and passes both to the registered
 * TitlebarListener. Every setter uses views bound in onCreateView, so it must run after the view
 * exists.
 */
package com.pritabex.lima.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.pritabex.lima.R;
import com.pritabex.lima.amba.core.AmbaConnection;
import com.pritabex.lima.amba.protocol.Enums;
import com.pritabex.lima.common.RuntimeEnv;
import com.pritabex.lima.common.Util;
import com.pritabex.lima.database.DatabaseManager;
import com.pritabex.lima.database.RequestTypeDb;

import java.util.ArrayList;
import java.util.HashMap;

public class TitleBarFrag extends Fragment {
	private TextView titleView;
	private ImageView titleImage;
	private Button leftButton;
	private Button rightButton1;
	private Button rightButton2;
	private RelativeLayout rightBadageLayout;

	public enum ButtonIndex {
		LEFT, RIGHT_LEFT, RIGHT_RIGHT, RIGHT_RIGHT_BADGE
	}

	public enum ButtonType {
		HIDDEN, REFRESH, EDIT, BACK, TRASH, COPY, CANCEL, MENU, ALARM, ADD, SAVE, SORT_UP, SORT_DOWN
	}

	/**
	 * Slot 0 is LEFT, 1 is RIGHT_LEFT and 2 is RIGHT_RIGHT. The badge has no entry here, and its
	 * clicks always report ALARM. An entry stays null until setButton assigns that slot.
	 */
	private ButtonType[] buttonTypes = new ButtonType[3];

	public interface TitlebarListener {
		public void onButton(ButtonIndex index, ButtonType type);
	}

	private TitlebarListener listener = null;

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Runs before the listener check, so it is called on every click even when no listener
			// is registered.
			Util.updateUIEvent();
			if (listener != null) {
				ButtonIndex index = null;
				ButtonType type = null;
				switch (v.getId()) {
				case R.id.btn_titlebar_left:
					index = ButtonIndex.LEFT;
					// Reports whatever type was last set for the slot, which is null if setButton
					// never touched it.
					type = buttonTypes[0];
					break;
				case R.id.btn_titlebar_right1:
					index = ButtonIndex.RIGHT_LEFT;
					type = buttonTypes[1];
					break;
				case R.id.btn_titlebar_right2:
					index = ButtonIndex.RIGHT_RIGHT;
					type = buttonTypes[2];
					break;
				case R.id.btn_titlebar_right_badge:
					index = ButtonIndex.RIGHT_RIGHT_BADGE;
					type = ButtonType.ALARM;
					break;
				// Clicks from any other view id are ignored without notifying the listener.
				default:
					return;
				}

				listener.onButton(index, type);
			}
		}
	};

	private ImageView newBadageImage;

	public Button getButton(ButtonIndex index) {
		if (index == ButtonIndex.LEFT)
			return leftButton;
		else if (index == ButtonIndex.RIGHT_LEFT)
			return rightButton1;
		else if (index == ButtonIndex.RIGHT_RIGHT)
			return rightButton2;

		// RIGHT_RIGHT_BADGE lands here because the badge is a RelativeLayout, not a Button;
		// getRightBadgeLayout returns it instead.
		return null;
	}

	public RelativeLayout getRightBadgeLayout() {
		return rightBadageLayout;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.frag_titlebar, container, false);

		titleView = (TextView) contentView.findViewById(R.id.tv_titlebar);
		titleImage = (ImageView) contentView.findViewById(R.id.image_titlebar);

		leftButton = (Button) contentView.findViewById(R.id.btn_titlebar_left);
		rightButton1 = (Button) contentView.findViewById(R.id.btn_titlebar_right1);
		rightButton2 = (Button) contentView.findViewById(R.id.btn_titlebar_right2);

		rightBadageLayout = (RelativeLayout) contentView.findViewById(R.id.btn_titlebar_right_badge);
		newBadageImage = (ImageView) contentView.findViewById(R.id.image_new_badge);

		leftButton.setOnClickListener(clickListener);
		rightButton1.setOnClickListener(clickListener);
		rightButton2.setOnClickListener(clickListener);
		rightBadageLayout.setOnClickListener(clickListener);

		// Applies the app typeface to every view under the inflated root, including the title and
		// the buttons.
		Util.applyTypefaceRecursive((ViewGroup) contentView, RuntimeEnv.getInstance(getActivity()).getTypeface());

		return contentView;
	}

	public void setButton(ButtonIndex index, ButtonType type) {
		setButton(index, type, true);
	}

	/**
	 * An index that matches none of the three buttons, such as the badge, leaves btn null and only
	 * stores nothing. The title width is still recomputed if updateWidth is true.
	 */
	public void setButton(ButtonIndex index, ButtonType type, boolean updateWidth) {
		Button btn = null;
		if (index == ButtonIndex.LEFT) {
			btn = leftButton;
			buttonTypes[0] = type;
		} else if (index == ButtonIndex.RIGHT_LEFT) {
			btn = rightButton1;
			buttonTypes[1] = type;
		} else if (index == ButtonIndex.RIGHT_RIGHT) {
			btn = rightButton2;
			buttonTypes[2] = type;
		}

		if (btn != null) {
			if (type == ButtonType.HIDDEN) {
				// HIDDEN uses INVISIBLE, so the button keeps its layout space, but
				// updateTitleWidth no longer counts it because it is not VISIBLE.
				btn.setVisibility(View.INVISIBLE);
			} else {
				btn.setVisibility(View.VISIBLE);
				// Types with no case below, such as ALARM, keep resId at -1. The button is then
				// made visible but keeps its previous background.
				int resId = -1;
				switch (type) {
				case SAVE:
				case COPY:
					resId = R.drawable.selector_action_save;
					break;
				case REFRESH:
					resId = R.drawable.selector_action_refresh;
					break;
				case EDIT:
					resId = R.drawable.selector_action_edit;
					break;
				case BACK:
					resId = R.drawable.selector_action_back;
					break;
				case TRASH:
					resId = R.drawable.selector_action_delete;
					break;
				case CANCEL:
					resId = R.drawable.selector_action_close;
					break;
				case MENU:
					resId = R.drawable.selector_title_btn_menu;
					break;
				case ADD:
					resId = R.drawable.selector_action_add;
					break;
				case SORT_UP:
					resId = R.drawable.selector_action_sort_up;
					break;
				case SORT_DOWN:
					resId = R.drawable.selector_action_sort_down;
					break;
				}

				if (resId != -1) {
					btn.setBackgroundResource(resId);
				}
			}
		}

		if (updateWidth) {
			updateTitleWidth();
		}
	}

	/**
	 * Each setButton call skips the width update, so the title is measured once, after all three
	 * visibilities have changed.
	 */
	public void setButtons(ButtonType leftType, ButtonType rightType1, ButtonType rightType2) {
		setButton(ButtonIndex.LEFT, leftType, false);
		setButton(ButtonIndex.RIGHT_LEFT, rightType1, false);
		setButton(ButtonIndex.RIGHT_RIGHT, rightType2, false);
		updateTitleWidth();
	}

	public void setListener(TitlebarListener l) {
		listener = l;
	}

	public void setTitle(int resId) {
		// GONE removes the image from layout entirely, leaving the text view alone in the title
		// area.
		titleImage.setVisibility(View.GONE);
		titleView.setVisibility(View.VISIBLE);
		titleView.setText(resId);
	}

	public void setTitle(String title) {
		titleImage.setVisibility(View.GONE);
		titleView.setVisibility(View.VISIBLE);
		titleView.setText(title);
	}

	public void setTitleImage(int resId) {
		titleView.setVisibility(View.GONE);
		titleImage.setVisibility(View.VISIBLE);
		titleImage.setImageResource(resId);
	}

	public void showBadgeButton(boolean isShow) {
		if (!isShow) {
			rightBadageLayout.setVisibility(View.GONE);
		} else {
			// While the connection state is ClientConnected, the badge is shown but disabled.
			Enums.AmbaConnectionState connectionState = AmbaConnection.getInstance().getConnectionState();
			if (connectionState.equals(Enums.AmbaConnectionState.ClientConnected)) {
				rightBadageLayout.setEnabled(false);
			} else {
				rightBadageLayout.setEnabled(true);
			}
			rightBadageLayout.setVisibility(View.VISIBLE);
			ArrayList<HashMap<String, String>> select = null;
			DatabaseManager manager = DatabaseManager.getSingleton(getContext());
			// Any notification row whose is_new is 'Y' counts as something new.
			select = manager.requestDataBase(RequestTypeDb.readNotification, "is_new == 'Y'");
			boolean isNew = false;
			if (select != null && select.size() > 0) {
				isNew = true;
			}
			// The new-item dot needs all three: unread rows, no client connection, and a non-empty
			// session id.
			if (isNew && !connectionState.equals(Enums.AmbaConnectionState.ClientConnected)
					&& !TextUtils.isEmpty((RuntimeEnv.getInstance(getActivity()).getSessionId()))) {
				newBadageImage.setVisibility(View.VISIBLE);
			} else {
				newBadageImage.setVisibility(View.GONE);
			}
		}
	}

	// Gives the title equal margins on both sides so it stays centered between the visible buttons.
	private void updateTitleWidth() {
		// Uses button positions from the last layout pass. Example: screen 1080, right buttons at
		// left 900 and 960 give buttonRight 900 and a right gap of 180. A left button at 0 with
		// width 150 gives buttonLeft 150. The margin is max(150, 180) = 180, so the title width is
		// 1080 - 360 = 720.
		DisplayMetrics metrics = getActivity().getResources().getDisplayMetrics();
		int screenWidth = metrics.widthPixels;
		int buttonRight = screenWidth;
		// When both right buttons are visible, the leftmost edge between them bounds the title.
		if (rightButton1.getVisibility() == View.VISIBLE && rightButton2.getVisibility() == View.VISIBLE) {
			buttonRight = Math.min(rightButton1.getLeft(), rightButton2.getLeft());
		} else if (rightButton1.getVisibility() == View.VISIBLE) {
			buttonRight = rightButton1.getLeft();
		} else if (rightButton2.getVisibility() == View.VISIBLE) {
			buttonRight = rightButton2.getLeft();
		}

		int buttonLeft = 0;
		if (leftButton.getVisibility() == View.VISIBLE) {
			// The left edge is found from the button's layout-param width rather than its measured
			// width.
			buttonLeft = leftButton.getLeft() + leftButton.getLayoutParams().width;
		}

		// The larger side gap is applied to both sides, so the title stays centered even when the
		// buttons are unbalanced.
		int margin = Math.max(buttonLeft, screenWidth - buttonRight);
		int titleWidth = screenWidth - margin - margin;
		ViewGroup.LayoutParams params = titleView.getLayoutParams();
		params.width = titleWidth;
		titleView.setLayoutParams(params);
	}
}
