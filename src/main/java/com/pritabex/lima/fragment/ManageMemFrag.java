/*
 * Memory settings screen with three rows: partition setting, card format and overwrite. The
 * partition row shows the title of the partition item whose value equals the camera's current
 * partition type. The item list is fetched once from ModelFunction and cached. Choosing the
 * partition row opens PartitionFrag with the items and current type, and its delegate writes the
 * chosen title back into the row. Format asks for confirmation, then shows a progress dialog with
 * no buttons while the connection formats the card, and then shows a completion dialog. The
 * confirm dialog is kept in a field so onDestroy can dismiss it.
 */
package com.pritabex.lima.fragment;

import android.app.Dialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;

import com.pritabex.lima.R;
import com.pritabex.lima.amba.core.AmbaConnection;
import com.pritabex.lima.amba.protocol.AmbaResultListener;
import com.pritabex.lima.common.dialog.DialogBase;
import com.pritabex.lima.common.dialog.MessageDialog;
import com.pritabex.lima.common.dialog.ProgressDialog;
import com.pritabex.lima.data.PrefListItem;
import com.pritabex.lima.model.function.ModelFunction;
import com.pritabex.lima.util.Logger;

public class ManageMemFrag extends PrefBaseFrag {
	private static final String TAG = "ManagerMemFrag";

	private static final int ITEM_PARTITION = 1;
	private static final int ITEM_FORMAT = 2;
	private static final int ITEM_OVERWRITE = 3;

	private MemoryPartitionInfo partitionInfo;
	private MessageDialog formatConfirmDialog;

	/**
	 * Returns the title of the partition item whose value matches the camera's setting, or null if
	 * none matches, leaving the row without right-hand text.
	 */
	private String getSelectedPartitionTitle() {
		PartitionFrag.PartitionItem[] array = getPartitionInfo().getItems(getResources());

		int selectedValue = AmbaConnection.getInstance().getSetting().get_partition_type();
		Logger.v(TAG, "selected value=" + selectedValue);

		// The first matching item wins, so if two items share a value the earlier title is
		// returned.
		for(PartitionFrag.PartitionItem item : array) {
			Logger.v(TAG, "-item value=" + item.value + " -item title=" + item.title);
			if(item.value == selectedValue) {
				return item.title;
			}
		}
		Logger.v(TAG, "selected title not found");
		return null;
	}

	@Override
	public void onDestroy() {
		// The confirm dialog is dismissed and cleared when the fragment is destroyed, so it is not
		// left showing after the fragment is gone.
		if (formatConfirmDialog != null) {
			formatConfirmDialog.dismiss();
			formatConfirmDialog = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onItemSelected(int menuItem) {
		switch(menuItem) {
		case ITEM_PARTITION:
			pushPartitionFrag();
			break;

		case ITEM_FORMAT:
			// A new dialog replaces the field on every selection; only the latest one is dismissed
			// in onDestroy.
			formatConfirmDialog = new MessageDialog(mActivity);
			formatConfirmDialog.setTitle(R.string.pref_name_memory_format);
			formatConfirmDialog.setMainText(R.string.msg_format_confirm);
			formatConfirmDialog.setButtonText(DialogBase.ButtonIndex.BUTTON_1, R.string.btn_cancel);
			formatConfirmDialog.setButtonText(DialogBase.ButtonIndex.BUTTON_2, R.string.btn_format);
			formatConfirmDialog.setListener(new DialogBase.DialogListener() {
				@Override
				public boolean onButtonClicked(Dialog container, DialogBase.ButtonIndex which) {
					if(which == DialogBase.ButtonIndex.BUTTON_2) {
						requestFormat();
					}
					return true;
				}
			});
			formatConfirmDialog.show();
			break;

		case ITEM_OVERWRITE:
			pushMemoryOverwriteFrag();
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The title bar is only configured when it exists.
		if (mTitlebar != null) {
			mTitlebar.setTitle(R.string.menu_mem_mamage);
			mTitlebar.setButtons(TitleBarFrag.ButtonType.BACK, TitleBarFrag.ButtonType.HIDDEN, TitleBarFrag.ButtonType.HIDDEN);
			mTitlebar.setListener(mCommonTitleListener);
		}
	}

	@Override
	protected void setListItems() {
		Resources r = getActivity().getResources();
		// getSelectedPartitionTitle runs twice, once for the right-hand text and once for the
		// subtext; either value can be null.
		PrefListItem item = PrefListItem.newRightTextArrow(ITEM_PARTITION,
				r.getString(R.string.pref_name_memory_partition_setting),
				getSelectedPartitionTitle());
		item.mSubText = getSelectedPartitionTitle();
		mListAdapter.add(item);
		item = PrefListItem.newArrow(ITEM_FORMAT, r.getString(R.string.pref_name_memory_format));
		mListAdapter.add(item);
		item = PrefListItem.newArrow(ITEM_OVERWRITE, r.getString(R.string.pref_name_memory_overwrite));
		mListAdapter.add(item);
	}

	private void pushMemoryOverwriteFrag() {
		Logger.d(TAG, "pushMemoryOverwriteFrag()");
		MemoryOverwriteFrag frag = new MemoryOverwriteFrag();
		mActivity.stackFragment(frag);
	}

	/**
	 * The partition info is fetched on first use and reused by every later call on this fragment.
	 */
	private MemoryPartitionInfo getPartitionInfo() {
		if(partitionInfo == null) {
			partitionInfo = ModelFunction.get().getPartitionInfo();
		}
		return partitionInfo;
	}

	private void pushPartitionFrag() {
		Logger.d(TAG, "pushPartitionFrag()");
		PartitionFrag frag = new PartitionFrag();
		frag.setPartitionDelegate(new PartitionFrag.PartitionDelegate() {
			@Override
			public void onSubmit(PartitionFrag.PartitionItem item) {
				// Looks the row up by ITEM_PARTITION, so this relies on setListItems having added
				// it. Only the subtext is changed here.
				PrefListItem targetItem = mListAdapter.getItemById(ITEM_PARTITION);
				targetItem.mSubText = item.title;
				mListAdapter.notifyDataSetChanged();
			}
		});
		Bundle argument = new Bundle();
		// PartitionFrag receives the item array and the camera's current type under these two
		// keys.
		argument.putSerializable("partition_items", getPartitionInfo().getItems(getResources()));
		argument.putInt("partition_type", AmbaConnection.getInstance().getSetting().get_partition_type());
		frag.setArguments(argument);
		mActivity.stackFragment(frag);
	}

	private void requestFormat() {
		Logger.d(TAG, "requestFormat()");
		// Final so the anonymous result listener can dismiss it.
		final ProgressDialog progressDialog = new ProgressDialog(mActivity);
		progressDialog.setTitle(R.string.pref_name_memory_format);
		progressDialog.setMainText(R.string.msg_formatting_warning);
		progressDialog.setBottomText(R.string.please_wait_for_a_moment);
		progressDialog.setProgressType(ProgressDialog.ProgressType.CONTINUOUS);
		// With both buttons hidden, the progress can only be closed by the result callback.
		progressDialog.getButton(DialogBase.ButtonIndex.BUTTON_1).setVisibility(View.GONE);
		progressDialog.getButton(DialogBase.ButtonIndex.BUTTON_2).setVisibility(View.GONE);

		progressDialog.show();
		AmbaConnection.getInstance().formatMemoryCard(new AmbaResultListener() {
			@Override
			public void onResult(boolean succeeded) {
				if(progressDialog != null) {
					progressDialog.dismiss();
				}
				// A null listener is passed to makeConfirmDialog.
				MessageDialog.makeConfirmDialog(
						mActivity,
						R.string.pref_name_memory_format,
						R.string.msg_format_completed,
						null).show();
			}
		});
	}

}
