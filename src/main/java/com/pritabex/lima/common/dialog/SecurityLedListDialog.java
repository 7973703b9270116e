/*
 * Shows a list of security LED items in a dialog with cancel and confirm buttons, sized so every
 * row fits without scrolling. Items are added one at a time through the adapter. When a check type
 * is set, a row tap leaves at most one item checked, and every tap reports the tapped text to the
 * listener. Confirm reports the text of every checked item, and dismissal stops any running item
 * animations. The list view comes from setContents, which the constructor relies on having run
 * inside the base constructor.
 */
package com.pritabex.lima.common.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.pritabex.lima.R;
import com.pritabex.lima.adapter.PopupListAdapter.CheckType;
import com.pritabex.lima.adapter.SecurityLedListAdapter;
import com.pritabex.lima.adapter.SecurityLedListAdapter.SecurityLedItem;
import com.pritabex.lima.common.dialog.ListDialog.ListDialogListener;

import java.util.ArrayList;

public class SecurityLedListDialog extends DialogBase {
	private SecurityLedListAdapter adapter;
	/**
	 * Assigned only in setContents during the base constructor, so it must keep no initializer, or
	 * Java would reset it to null once super returns.
	 */
	private ListView listView;
	
	private ListDialogListener listener = null;
	
	public SecurityLedListDialog(Context context) {
		super(context, true);
		
		adapter = new SecurityLedListAdapter(mContext);
		listView.setAdapter(adapter);
		
		mButton1.setText(R.string.btn_cancel);
		mButton2.setText(R.string.btn_confirm);
		
		setOnDismissListener(this);
	}
	
	public void addListItem(SecurityLedItem item) {
		adapter.add(item);
		adapter.notifyDataSetChanged();
	}
	
	@Override
	protected boolean onButton1Clicked() {
		return true;
	}

	@Override
	protected boolean onButton2Clicked() {
		if (listener != null) {
			ArrayList<String> list = new ArrayList<String>();
			for(int i=0; i < adapter.getCount(); i++) {
				if(adapter.getItem(i).isChecked) {
					list.add(adapter.getItem(i).mainText);
				}
			}
			// Checked texts go out in list order, and with nothing checked the listener gets an
			// empty array.
			listener.onSubmit(list.toArray(new String[0]));
		}
		return true;
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);

		SecurityLedItem item;
		AnimationDrawable aniDrawable;

		// Each item's animation is stopped so none keeps running after the dialog closes.
		for (int i = 0; i < adapter.getCount(); i++) {
			item = adapter.getItem(i);
			aniDrawable = item.animationDrawable;
			if (aniDrawable != null && aniDrawable.isRunning()) {
				item.animationDrawable.stop();
			}
		}
	}
	
	private OnItemClickListener itemClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			if (adapter.getCheckType() != CheckType.NONE) {
				SecurityLedItem checkedItem = null;
				boolean isChanged = false;
				for (int i = 0; i < adapter.getCount(); i++) {
					SecurityLedItem item = adapter.getItem(i);

					// Read before the item may be cleared below, so checkedItem ends as the last
					// item that was checked before this tap.
					if (item.isChecked)
						checkedItem = item;
					if (i == position) {
						if (item.enabled) {
							item.isChecked = true;
							isChanged = true;
						}
					} else
						item.isChecked = false;
				}
				// A tap on a disabled row restores the previous choice that the loop just cleared.
				// E.g. with row 1 checked and disabled row 3 tapped, row 1 is cleared and then set
				// again.
				if (!isChanged && (checkedItem != null))
					checkedItem.isChecked = true;
			}
			
			if (listener != null) {
				listener.onItemClicked(adapter.getItem(position).mainText, SecurityLedListDialog.this);
			}
			
			adapter.notifyDataSetChanged();
		}
	};
	
	@Override
	public void show() {
		
		float dm = mContext.getResources().getDisplayMetrics().density;
		// Each row is taken as 51 dp; e.g. 3 rows at density 2.0 give 306 px.
		int listHeight = (int)(adapter.getCount()*51*dm);
		
		listView.setVerticalScrollBarEnabled(false);
		ViewGroup.LayoutParams lp = listView.getLayoutParams();
		
		// One extra dp is added (308 px in that example), and width -1 is MATCH_PARENT, so the
		// list spans the dialog.
		lp.height =(int) (listHeight + 1.0f * dm);
		lp.width = -1;
		
		listView.setLayoutParams(lp);
		
		listView.setOnItemClickListener(itemClickListener);
		super.show();
	}

	@Override
	protected void setContents(RelativeLayout layoutContentRoot) {
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View root = inflater.inflate(R.layout.popup_content_list, layoutContentRoot, true);

		listView = (ListView) root.findViewById(R.id.lv_popup_list);
	}
	
	public void setCheckType(CheckType type) {
		adapter.setCheckType(type);
	}
	
	public void setListener(ListDialogListener listener) {
		this.listener = listener;
	}
}
