/*
 * Base for settings screens built as a single list: subclasses fill the shared adapter in
 * setListItems and react to row clicks in onItemSelected, which receives the item's own id rather
 * than its row position. Edits go to a lazily made copy of the connection's setting from
 * getSetting. saveSettingIfChanged sends that copy only if it differs from the live setting, shows
 * a progress overlay until the save result arrives, and then clears the copy.
 */
package com.pritabex.lima.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.pritabex.lima.R;
import com.pritabex.lima.adapter.PrefListAdapter;
import com.pritabex.lima.amba.core.AmbaConnection;
import com.pritabex.lima.amba.core.AmbaSetting;
import com.pritabex.lima.amba.protocol.AmbaResultListener;
import com.pritabex.lima.amba.protocol.Enums;
import com.pritabex.lima.common.RuntimeEnv;
import com.pritabex.lima.common.Util;
import com.pritabex.lima.data.PrefListItem;
import com.pritabex.lima.util.Logger;

public abstract class PrefBaseFrag extends MachLinkFragment {
	private static final String TAG = "PrefBaseFrag";
	protected ListView mPrefList;
	protected PrefListAdapter mListAdapter;
	/**
	 * Null means there are no pending edits; getSetting creates it and a finished save resets it.
	 */
	protected AmbaSetting mSetting = null;

	/**
	 * Called from onCreateView after the adapter exists and before it is attached to the list.
	 */
	protected abstract void setListItems();

	protected abstract void onItemSelected(int id);

	protected AmbaSetting getSetting() {
		if ( mSetting == null )
			mSetting = AmbaConnection.getInstance().getSetting().getCopy();
		return mSetting;
	}

	protected boolean isConnected() {
		Enums.AmbaConnectionState amConnState;
		amConnState = AmbaConnection.getInstance().getConnectionState();

		boolean isConnected;
		// Both Connected and ClientConnected count as connected; every other state gives false.
		if ((amConnState == Enums.AmbaConnectionState.Connected) || (amConnState == Enums.AmbaConnectionState.ClientConnected))
			isConnected = true;
		else
			isConnected = false;

		return isConnected;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		getActivity().overridePendingTransition(R.animator.slide_left_info,
				R.animator.no_change);

		View view = inflater.inflate(R.layout.frag_listview_only, container, false);
		mPrefList = (ListView) view.findViewById(R.id.lv_listview);
		mListAdapter = new PrefListAdapter(getActivity());
		setListItems();
		mPrefList.setAdapter(mListAdapter);
		mPrefList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

				// Header rows shift positions, so the header count is subtracted to get the
				// adapter index; with one header, position 3 maps to item 2.
				int headerCnt = mPrefList.getHeaderViewsCount();
				int itemId = position - headerCnt;
				Logger.d(TAG, "onItemClick(" + itemId + ")");
				PrefListItem item = mListAdapter.getItem(itemId);
				// Clicks that map to no item are ignored.
				if (item != null) {
					onItemSelected(item.id);
				}
			}
		});
		mActivity.applyTypefaceRecursive((ViewGroup) view);
		Typeface typeface = RuntimeEnv.getInstance(mActivity).getTypeface();
		mListAdapter.setTypeface(typeface);

		return view;
	}

	/**
	 * 설정 저장하기 위한 니퍼 함수
	 *
	 * @param callback
	 */
	protected void saveSettingIfChanged(final Runnable callback) {
		// With no copy there is nothing to save, but the callback still runs.
		if (mSetting == null) {
			// do nothing
			if (callback != null)
				callback.run();
			return;
		}

		final AmbaConnection vc = AmbaConnection.getInstance();
		final AmbaSetting origin = vc.getSetting();

		// Equal settings skip the save and run the callback at once.
		if (!origin.equals(mSetting)) {
			// Setting saving.
			showFullProgress();
			Logger.v(TAG, "Setting Changed. Saving..");
			vc.saveSetting(mSetting, new AmbaResultListener() {

				@Override
				public void onResult(boolean isSuccess) {
					Logger.v(TAG, "Setting Save Done.");
					hideFullProgress();

					Util.showToast(mActivity, getString(R.string.msg_config_applied));
					// Clearing the copy makes the next getSetting take a fresh copy of the saved
					// state.
					mSetting = null;
					if (callback != null)
						callback.run();
				}

			});
		} else {
			// do nothing
			Logger.v(TAG, "Setting Not Changed");
			if (callback != null)
				callback.run();
		}

	}

}
