/*
 * Settings screen for dual-save recordings on the camera, with three rows: browse, copy to memory
 * card and delete. Each resume asks the connection for the dual-save file count. A full-screen
 * progress is shown only if that request was accepted, and the callback hides it and enables or
 * disables the three rows together. Copy and delete both run through DualSaveTask, which shows a
 * confirm dialog, then a progress dialog while the connection works, then a completion dialog.
 * Delete then reloads the count so the rows match what remains.
 */
package com.pritabex.lima.fragment;

import android.app.Dialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;

import com.pritabex.lima.R;
import com.pritabex.lima.amba.core.AmbaConnection;
import com.pritabex.lima.amba.core.AmbaFile;
import com.pritabex.lima.amba.protocol.AmbaResultListener;
import com.pritabex.lima.common.dialog.DialogBase;
import com.pritabex.lima.common.dialog.MessageDialog;
import com.pritabex.lima.common.dialog.ProgressDialog;
import com.pritabex.lima.data.PrefListItem;
import com.pritabex.lima.util.Logger;

public class ManageDualsaveFrag extends PrefBaseFrag {
	private static final String TAG = "DualSave";
	
	private static final int ITEM_MANAGE = 1;
	private static final int ITEM_COPY = 2;
	private static final int ITEM_DELETE = 3;
	
	private PrefListItem manageItem;
	private PrefListItem copyItem;
	private PrefListItem deleteItem;
	
	/**
	 * The three rows always switch together: a count of exactly 0 disables all of them, and any
	 * other value enables them. For example, 5 is formatted into the browse row's subtext through
	 * format_item_count, and all rows become enabled. notifyDataSetChanged makes the list redraw
	 * the new subtext and states.
	 */
	private void updateItemCount(int itemCount) {
		String textFormat = getResources().getString(R.string.format_item_count);
		manageItem.mSubText = String.format(textFormat, itemCount);
		
		if(itemCount == 0) {
			Logger.d(TAG, "All disable");
			manageItem.setEnabled(false);
			copyItem.setEnabled(false);
			deleteItem.setEnabled(false);
		}
		else {
			Logger.d(TAG, "All enabled");
			manageItem.setEnabled(true);
			copyItem.setEnabled(true);
			deleteItem.setEnabled(true);
		}
		mListAdapter.notifyDataSetChanged();
	}
	
	private static final int MENU_MANAGE = 1;
	private static final int MENU_COPY = 2;
	private static final int MENU_DELETE = 3;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onItemSelected(int menuItem) {
		// The ids match the ones given to the rows in setListItems.
		switch(menuItem) {
		case ITEM_MANAGE:
			pushRecordList();
			break;

		case ITEM_COPY:
			new CopyDualSaveTask().showConfirmDialog();
			break;
			
		case ITEM_DELETE:
			new DeleteDualSaveTask().showConfirmDialog();
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		mTitlebar.setTitle(R.string.menu_dualsave_manage);
		mTitlebar.setButtons(TitleBarFrag.ButtonType.BACK, TitleBarFrag.ButtonType.HIDDEN, TitleBarFrag.ButtonType.HIDDEN);
		mTitlebar.setListener(mCommonTitleListener);
		// Running on every resume means that returning from the record list or a finished task
		// refreshes the count and the row states.
		loadFileCount();
	}

	@Override
	protected void setListItems() {
		// References to the three rows are kept so updateItemCount can change them later; they are
		// null until this runs.
		Resources r = getActivity().getResources();
		PrefListItem item = PrefListItem.newArrow(ITEM_MANAGE, r.getString(R.string.menu_dualsave_manage));
		manageItem = item;
		mListAdapter.add(item);
		item = PrefListItem.newArrow(ITEM_COPY, r.getString(R.string.pref_name_dualsave_copy));
		copyItem = item;
		mListAdapter.add(item);
		item = PrefListItem.newArrow(ITEM_DELETE, r.getString(R.string.pref_name_dualsave_delete));
		deleteItem = item;
		mListAdapter.add(item);
	}

	private void pushRecordList() {
		RecordListFrag frag = new RecordListFrag();
		frag.setType(AmbaFile.Type.DualSave);
		mActivity.stackFragment(frag);
	}
	
	/**
	 * The callback both hides the progress and applies the count, so the rows stay as they were
	 * until the connection answers.
	 */
	private void loadFileCount() {
		boolean success = AmbaConnection.getInstance().getFileCount(AmbaFile.Type.DualSave, new AmbaFile.FileCountBlock() {
			@Override
			public void onFileCount(int numberOfFiles) {
				hideFullProgress();
				updateItemCount(numberOfFiles);
			}});
		// When the request is not accepted, no progress is shown, so there is none left waiting to
		// be hidden.
		if(success) {
			showFullProgress();
		}
	}

	// Asks for confirmation, runs the action with a progress dialog, then shows the completion message.
	class DualSaveTask implements AmbaResultListener{
		ProgressDialog progressDialog;
		MessageDialog confirmDialog;
		
		int titleResId;
		int messageResId;
		int buttonResId;
		int progressMessageResId;
		int completeMessageResId;
		
		void showConfirmDialog() {
			confirmDialog = new MessageDialog(mActivity);
			confirmDialog.setTitle(titleResId);
			confirmDialog.setMainText(messageResId);
			confirmDialog.setButtonText(DialogBase.ButtonIndex.BUTTON_1, R.string.btn_cancel);
			confirmDialog.setButtonText(DialogBase.ButtonIndex.BUTTON_2, buttonResId);
			confirmDialog.setListener(new DialogBase.DialogListener() {
				@Override
				public boolean onButtonClicked(Dialog container, DialogBase.ButtonIndex which) {
					// Only BUTTON_2 (the action button) starts the work; BUTTON_1 is cancel.
					if(which != DialogBase.ButtonIndex.BUTTON_2) return true;
					progressDialog = new ProgressDialog(mActivity);
					progressDialog.setProgressType(ProgressDialog.ProgressType.CONTINUOUS);
					// Both progress buttons are hidden, so the dialog offers no way to close it
					// before onResult dismisses it.
					progressDialog.getButton(DialogBase.ButtonIndex.BUTTON_1).setVisibility(View.GONE);
					progressDialog.getButton(DialogBase.ButtonIndex.BUTTON_2).setVisibility(View.GONE);
					progressDialog.setTitle(titleResId);
					progressDialog.setMainText(progressMessageResId);
					progressDialog.setBottomText(R.string.please_wait_for_a_moment);
					progressDialog.show();
					// progressDialog is assigned just before this, and onResult dismisses it, so
					// the result is expected only after this confirm path has run.
					startAction();
					return true;
				}
			});
			confirmDialog.show();
		}
		
		/**
		 * Does nothing here; subclasses override it to send their request to the connection.
		 */
		void startAction() {}
		
		/**
		 * Runs after the completion dialog is shown; only DeleteDualSaveTask overrides it.
		 */
		void onCompleted() {}
		
		@Override
		public void onResult(boolean succeeded) {
			progressDialog.dismiss();
			// The confirmDialog field is reused for the completion message, with BUTTON_1 hidden
			// so only the confirm button remains.
			confirmDialog = new MessageDialog(mActivity);
			confirmDialog.setTitle(titleResId);
			confirmDialog.setMainText(completeMessageResId);
			confirmDialog.setButtonText(DialogBase.ButtonIndex.BUTTON_2, R.string.btn_confirm);
			confirmDialog.getButton(DialogBase.ButtonIndex.BUTTON_1).setVisibility(View.GONE);
			confirmDialog.show();
			onCompleted();
		}
	};
	
	class DeleteDualSaveTask extends DualSaveTask {
		
		DeleteDualSaveTask() {
			titleResId = R.string.pref_name_dualsave_delete;
			messageResId = R.string.msg_dualsave_delete_confirm;
			buttonResId = R.string.common_delete;
			progressMessageResId = R.string.msg_dualsave_deleting;
			completeMessageResId = R.string.msg_dualsave_delete_complete;
		}

		@Override
		void onCompleted() {
			// Reloads the count so the subtext and enabled states reflect the deletion.
			loadFileCount();
		}
		
		@Override
		void startAction() {
			AmbaConnection.getInstance().deleteDualSaves(this);
		};
	};

	class CopyDualSaveTask extends DualSaveTask {
		
		CopyDualSaveTask() {
			titleResId = R.string.pref_name_dualsave_copy;
			messageResId = R.string.msg_dualsave_copy_confirm;
			buttonResId = R.string.btn_copy;
			progressMessageResId = R.string.msg_dualsave_copying;
			completeMessageResId = R.string.msg_dualsave_copy_complete;
		}

		@Override
		void startAction() {
			AmbaConnection.getInstance().copyDualSavesToMemoryCard(this);
		}
	};
}
