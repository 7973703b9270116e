/*
 * Lists the memory-overwrite switches of the recording settings as check rows; toggling a row
 * writes the new value into the setting object and then saves. setListItems builds the rows from
 * the current setting values. onItemSelected flips a row, stores 1 or 0 through the matching
 * setter, and calls saveSettingIfChanged. The always-recording row is shown checked and disabled,
 * and the parking rows appear only for models that support parking.
 */
package com.pritabex.lima.fragment;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;

import com.pritabex.lima.R;
import com.pritabex.lima.data.PrefListItem;
import com.pritabex.lima.model.function.ModelFunction;

public class MemoryOverwriteFrag extends PrefBaseFrag {
    private static final String TAG = MemoryOverwriteFrag.class.getSimpleName();

    //메모리 덮어쓰기
    private static final int ITEM_ALWAYS_REC = 1;  // 상시녹화
    /**
     * Ids given to each row and passed back to onItemSelected, which picks the setter by them.
     */
    private static final int ITEM_EVENT = 2;       // 충격감지
    private static final int ITEM_PARKING_MOTION = 3; // 주차 MOTION
    private static final int ITEM_PARKING_EVENT = 4; // 주차이벤트
    private static final int ITEM_MANUAL = 5;            // 수동저장

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSetting();   // 설정 정보를 읽어온다.
    }

    /**
     * The check state flips first, and the new state decides the stored value: a checked row
     * turned off stores 0. ITEM_ALWAYS_REC has no case, so it never changes a setting, and its row
     * is added disabled.
     */
    @Override
    protected void onItemSelected(int id) {
        PrefListItem item = mListAdapter.getItemById(id);

        // 설정 변경
        item.setChecked( !item.isChecked() );
        mListAdapter.notifyDataSetChanged();

        int val = (item.isChecked()) ? 1 : 0;

        switch (id) {
            case ITEM_EVENT:
                getSetting().set_record_cevent_overwrite(val);
                break;
            case ITEM_PARKING_MOTION:
                getSetting().set_record_motion_overwrite(val);
                break;
            case ITEM_PARKING_EVENT:
                getSetting().set_record_prevent_overwrite(val);
                break;
            case ITEM_MANUAL:
                getSetting().set_record_manual_overwrite(val);
                break;
        }

        // Saving runs after every toggle, including a row that sets nothing.
        saveSettingIfChanged(null);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        mTitlebar.setTitle(R.string.pref_name_memory_overwrite);
        mTitlebar.setButtons(TitleBarFrag.ButtonType.BACK, TitleBarFrag.ButtonType.HIDDEN, TitleBarFrag.ButtonType.HIDDEN);
        mTitlebar.setListener(mCommonTitleListener);
    }

    /**
     * Builds the rows in display order. A setting counts as checked only when it equals 1, so any
     * other value shows unchecked.
     */
    @Override
    protected void setListItems() {
        Activity activity = getActivity();
        Resources r = activity.getResources();

        // 상시녹화 (always on, not editable)
        PrefListItem item = PrefListItem.newCheck(ITEM_ALWAYS_REC, r.getString(R.string.pref_overwrite_always_rec));
        item.setEnabled(false);
        item.setChecked(true);
        mListAdapter.add(item);

        // 충격
        item = PrefListItem.newCheck(ITEM_EVENT, r.getString(R.string.pref_overwrite_always_event));
        item.setChecked( (getSetting().get_record_cevent_overwrite() == 1) ? true : false );
        mListAdapter.add(item);

        ModelFunction f = ModelFunction.get();
        if (f.supportsParking()) {
            String s = r.getString(R.string.pref_overwrite_parking_motion);

            // Some models label the parking-motion row as parking video; the row id and the
            // setting it writes stay the same.
            if (f.showsParkingVideoRatherThanParkingMotion()) {
                s = r.getString(R.string.pref_overwrite_parking_video);
            }

            // 주차모션
            item = PrefListItem.newCheck(ITEM_PARKING_MOTION, s);
            item.setChecked((getSetting().get_record_motion_overwrite() == 1) ? true : false);
            mListAdapter.add(item);

            // 주차이벤트
            item = PrefListItem.newCheck(ITEM_PARKING_EVENT, r.getString(R.string.pref_overwrite_parking_event));
            item.setChecked((getSetting().get_record_prevent_overwrite() == 1) ? true : false);
            mListAdapter.add(item);
        }
        // The manual row is added for every model, after the optional parking rows.
        item = PrefListItem.newCheck(ITEM_MANUAL, r.getString(R.string.pref_overwrite_manual_rec));
        item.setChecked( (getSetting().get_record_manual_overwrite() == 1) ? true : false );
        mListAdapter.add(item);
    }
}
