/*
 * Shows a row of partition-type buttons, one per PartitionItem passed in the arguments, and a
 * five-bar graph of the selected item's distribution. onCreate reads the items and preselects the
 * one whose value matches the passed type, and onCreateView builds the buttons and the graph views
 * from that selection. A click marks the chosen button and redraws the graph. It then writes the
 * item's value into a copy of the connection's setting, saves the copy if it differs from the live
 * setting, and reports the item to the delegate. The setting copy is created lazily and cleared
 * after each completed save, so the next change starts from a fresh copy.
 */
package com.pritabex.lima.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritabex.lima.R;
import com.pritabex.lima.amba.core.AmbaConnection;
import com.pritabex.lima.amba.core.AmbaSetting;
import com.pritabex.lima.amba.protocol.AmbaResultListener;
import com.pritabex.lima.common.Util;
import com.pritabex.lima.util.Logger;

import java.io.Serializable;

public class PartitionFrag extends MachLinkFragment implements View.OnClickListener {
	private static final String	TAG					= "PartitionFrag";
	public static final String	KEY_PARTITION_ITEMS	= "partition_items";
	public static final String	KEY_PARTITION_TYPE	= "partition_type";

	/**
	 * Receives the item chosen in onClick, which calls it directly rather than from the save
	 * callback, so a delegate has to be set through setPartitionDelegate before any button is
	 * clicked.
	 */
	public interface PartitionDelegate {
		public void onSubmit(PartitionItem item);
	}

	public PartitionDelegate	mDelegate			= null;
	/**
	 * Working copy of the connection's setting; null until loadSettingCopy runs and null again
	 * after a save completes.
	 */
	private AmbaSetting			setting;

	/**
	 * Index-aligned with items: button i shows items[i] and carries i as its tag.
	 */
	private Button[]			partitionButtons;
	/**
	 * The three graph arrays have exactly five slots, one per bar, filled in onCreateView and
	 * indexed by position in a distribution array.
	 */
	private View[]				partitionGroups;
	private TextView[]			partitionSizeTexts;
	private ImageView[]			partitionGraphs;
	/**
	 * Index into items of the current choice; stays 0 when no item matches the passed type.
	 */
	private int					selectedIndex		= 0;
	public PartitionItem[]		items;

	/**
	 * 파티션 띄우기 위한 클래스
	 */
	public static class PartitionItem implements Serializable {
		public int		titleResId;	// 파티셔닝 타이틀명
		public String	title;		// 파티셔닝 타이틀명
		public int		value;		// 파티셔닝 값
		/**
		 * Percentages, one per graph bar; they are drawn only when there are exactly five, and a
		 * zero hides that bar.
		 */
		public float[]	distribution;	// 파티셔닝 막대그래프 값

		public PartitionItem(int titleId, int typeValue, float[] distributionValue) {
			this.titleResId = titleId;
			this.value = typeValue;
			this.distribution = distributionValue;
		}
	}

	/**
	 * 파티셔닝 버튼 생성하기.
	 * 
	 * @param index
	 *            파티셔닝 종류 인덱스
	 */
	private Button createPartitionButton(int index) {
		Button btn = new Button(new ContextThemeWrapper(getActivity(), R.style.common_tab_button), null, 0);
		// Width 0 with weight 1 makes every button take an equal share of the row.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, getResources().getDimensionPixelSize(R.dimen.y87));
		lp.weight = 1;
		lp.leftMargin = getResources().getDimensionPixelSize(R.dimen.x12);
		lp.rightMargin = getResources().getDimensionPixelSize(R.dimen.x12);
		btn.setLayoutParams(lp);
		btn.setSingleLine();
		btn.setEllipsize(TextUtils.TruncateAt.END);
		// The tag is the index that onClick reads back to find the item.
		btn.setTag(index);
		
		PartitionItem item = items[index];
		String title = item.title;
		// The title is resolved from the resource only when none was set, and it is stored in the
		// item so later calls reuse it.
		if ( TextUtils.isEmpty(title) ){
			title = getResources().getString(item.titleResId);
			item.title = title;
		}
		btn.setText(title);

		return btn;
	}

	@Override
	public void onClick(View v) {
		Logger.v(TAG, "onClick()");

		// The index comes from the button's tag set in createPartitionButton.
		selectedIndex = (Integer) v.getTag();

		// 버튼 UI 상태 변경
		for (int i = 0; i < partitionButtons.length; i++) {
			partitionButtons[i].setSelected(selectedIndex == i);
		}

		// 그래프뷰 크기 변경
		updateDistributionViews(selectedIndex);

		PartitionItem item = items[selectedIndex];
		int value = item.value;

		// 클릭 이벤트 처리
		Logger.d(TAG, "Partition selected : " + value);
		// An unsaved copy is kept if one exists, so only the partition type is changed on it.
		loadSettingCopy();
		setting.set_partition_type(value);

		// Null means nothing runs after the save; onSubmit below is called right after this
		// returns, not from the save result.
		saveSettingIfChanged(null);	// 즉시 적용?
		mDelegate.onSubmit(item);
	}

	@Override
	public void onPause() {
		super.onPause();
		Logger.v(TAG, "onPause()");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle args = getArguments();
		if ( args != null ){
			// The passed type is matched against item values to pick the starting selection;
			// without arguments, items stay unset.
			items = (PartitionItem[]) args.getSerializable(KEY_PARTITION_ITEMS);
			int type = args.getInt(KEY_PARTITION_TYPE, 0);
			selectIndexByValue(type);
		}
		
		loadSettingCopy();	// 상태값 받기 위함
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.frag_partition, container, false);

		mActivity.applyTypefaceRecursive((ViewGroup) v);
		// 등록된 항목 추가하기
		LinearLayout llt = (LinearLayout) v.findViewById(R.id.vg_partition_list);

		partitionButtons = new Button[items.length];
		for (int i = 0; i < partitionButtons.length; i++) {
			partitionButtons[i] = createPartitionButton(i);
			partitionButtons[i].setOnClickListener(this);
			if ( i == selectedIndex ) {
				partitionButtons[i].setSelected(true);
			} else {
				partitionButtons[i].setSelected(false);
			}
			llt.addView(partitionButtons[i]);
		}

		// 파티션 비율 그래프 뷰 초기화.
		partitionGroups = new View[5];
		partitionSizeTexts = new TextView[5];
		partitionGraphs = new ImageView[5];
		partitionGroups[0] = v.findViewById(R.id.partition_group_1);
		partitionGroups[1] = v.findViewById(R.id.partition_group_2);
		partitionGroups[2] = v.findViewById(R.id.partition_group_3);
		partitionGroups[3] = v.findViewById(R.id.partition_group_4);
		partitionGroups[4] = v.findViewById(R.id.partition_group_5);
		partitionSizeTexts[0] = (TextView) v.findViewById(R.id.tv_partition_size_1);
		partitionSizeTexts[1] = (TextView) v.findViewById(R.id.tv_partition_size_2);
		partitionSizeTexts[2] = (TextView) v.findViewById(R.id.tv_partition_size_3);
		partitionSizeTexts[3] = (TextView) v.findViewById(R.id.tv_partition_size_4);
		partitionSizeTexts[4] = (TextView) v.findViewById(R.id.tv_partition_size_5);
		partitionGraphs[0] = (ImageView) v.findViewById(R.id.iv_partition_graph_1);
		partitionGraphs[1] = (ImageView) v.findViewById(R.id.iv_partition_graph_2);
		partitionGraphs[2] = (ImageView) v.findViewById(R.id.iv_partition_graph_3);
		partitionGraphs[3] = (ImageView) v.findViewById(R.id.iv_partition_graph_4);
		partitionGraphs[4] = (ImageView) v.findViewById(R.id.iv_partition_graph_5);
		// Draws the graph for the preselected item before the view is shown.
		updateDistributionViews(selectedIndex);

		return v;

	}

	@Override
	public void onResume() {
		super.onResume();
		Logger.d(TAG, "onResume()");

		mTitlebar.setTitle(R.string.pref_name_memory_partition_setting);
		mTitlebar.setButtons(TitleBarFrag.ButtonType.BACK, TitleBarFrag.ButtonType.HIDDEN, TitleBarFrag.ButtonType.HIDDEN);
		mTitlebar.setListener(mCommonTitleListener);
	}

	/**
	 * 셋팅 객체 가져오기.
	 */
	private void loadSettingCopy() {
		// Copies only when no copy is held, so repeated calls keep earlier edits.
		if ( setting == null )
			setting = AmbaConnection.getInstance().getSetting().getCopy();
	}

	/**
	 * 설정 저장하기 위한 니퍼 함수
	 * @param callback
	 */
	private void saveSettingIfChanged(final Runnable callback) {
		// With no copy there is nothing to save, but the callback still runs so callers can
		// continue.
		if ( setting == null ) {
			// do nothing
			if ( callback != null )
				callback.run();
			return;
		}

		final AmbaConnection vc = AmbaConnection.getInstance();
		final AmbaSetting origin = vc.getSetting();

		// Equal settings skip the network save and run the callback at once.
		if ( !origin.equals(setting) ) {
			// Setting saving.
			showFullProgress();
			Logger.v(TAG, "Setting Changed. Saving..");
			vc.saveSetting(setting, new AmbaResultListener() {

				@Override
				public void onResult(boolean isSuccess) {
					Logger.v(TAG, "Setting Save Done.");
					hideFullProgress();

					Util.showToast(mActivity, getString(R.string.msg_config_applied));
					// Dropping the copy makes the next loadSettingCopy take a fresh one that
					// reflects the saved state.
					setting = null;
					if ( callback != null )
						callback.run();
				}

			});
		} else {
			// do nothing
			Logger.v(TAG, "Setting Not Changed");
			if ( callback != null )
				callback.run();
		}

	}

	/**
	 * 파일 사용 분포(파티션) 그래프 UI 갱신하기.
	 * @param index
	 */
	private void updateDistributionViews(int index) {
		float[] ratios = items[index].distribution;

		float minWidth = 277f;
		float density = getResources().getDisplayMetrics().density;
		// 100 percent maps to 277 dp in pixels; at density 2.0 that is 554 px, so r = 25 gives
		// (int)((25 / 100) * 554) = 138 px.
		float halfWidth = minWidth * density;

		// Arrays of any other length leave the graph unchanged.
		if ( ratios.length == 5 ) {
			for (int i = 0; i < 5; i++) {

				float r = ratios[i];
				// A zero ratio hides the whole group, label and bar.
				if ( r == 0 ) {
					// ratio zero
					partitionGroups[i].setVisibility(View.GONE);
				} else {
					partitionSizeTexts[i].setText(formatPercent(r));

					ViewGroup.LayoutParams lp = partitionGraphs[i].getLayoutParams();
					lp.width = (int) ((r / 100f) * halfWidth);
					partitionGraphs[i].setLayoutParams(lp);
				}

			}
		}

	}

	private String formatPercent(float r) {
		String text;
		// A whole value prints without decimals, so 40.0 becomes "40%" while 12.5 becomes "12.5%";
		// %% emits a literal percent sign.
		if ( r % 1 == 0 ) {
			text = String.format("%.0f%%", r);
		} else {
			text = String.format("%.1f%%", r);
		}
		return text;
	}

	private void selectIndexByValue(int value) {
		int i = 0;
		// The first matching item wins; with no match, selectedIndex keeps its previous value.
		for (PartitionItem item : items) {
			if ( item.value == value ) {
				selectedIndex = i;
				break;
			}
			i++;
		}
	}

	public void setPartitionDelegate(PartitionDelegate delegate) {
		mDelegate = delegate;
	}
}
