/*
 * Shows a two-row settings menu that leads to the memory-management and dual-save-management
 * screens. setListItems adds both arrow rows to the PrefBaseFrag adapter with ids 1 and 2, and
 * onItemSelected matches its argument against those ids to choose the screen to stack. The title
 * bar is set up in onStart with every button hidden and the shared listener, and onResume
 * re-enables the right-most button.
 */
package com.pritabex.lima.fragment;

import android.content.res.Resources;
import android.os.Bundle;

import com.pritabex.lima.R;
import com.pritabex.lima.data.PrefListItem;
import com.pritabex.lima.model.function.ModelFunction;

public class MainMenuMemoryManageFrag extends PrefBaseFrag {
    private static final String tag = "MainMenuMemoryManageFrag";
    private static final int memoryItemId = 1;
    private static final int memoryItemIndex = 1;
    private static final int dualsaveItemId = 2;
    private PrefListItem memoryPrefItem;
    private PrefListItem dualsavePrefItem;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void setListItems(){
        Resources res = getActivity().getResources();
        ModelFunction func = ModelFunction.get();
        // The ids given here must equal the values onItemSelected matches.
        memoryPrefItem = PrefListItem.newArrow(memoryItemId, res.getString(R.string.menu_mem_mamage));
        mListAdapter.add(memoryPrefItem);
        dualsavePrefItem = PrefListItem.newArrow(dualsaveItemId, res.getString(R.string.menu_dualsave_manage));
        mListAdapter.add(dualsavePrefItem);
    }

    @Override
    protected void onItemSelected(int position) {
        PrefBaseFrag frag = null;
        // The position argument is compared with the row ids 1 and 2; any other value stacks
        // nothing.
        switch (position) {
            case memoryItemId:
                frag = new ManageMemFrag();
                break;
            case dualsaveItemId:
                frag = new ManageDualsaveFrag();
                break;
        }
        if (frag != null) {
            mActivity.stackFragment(frag);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        mTitlebar.setTitle(R.string.menu_label_memmanage);
        // All three buttons are hidden and the badge is shown; mCommonTitleListener handles
        // whatever is pressed.
        mTitlebar.setButtons(TitleBarFrag.ButtonType.HIDDEN, TitleBarFrag.ButtonType.HIDDEN, TitleBarFrag.ButtonType.HIDDEN);
        mTitlebar.showBadgeButton(true);
        mTitlebar.setListener(mCommonTitleListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        // mSetting is cleared on each resume, and the RIGHT_RIGHT button, hidden in onStart, is
        // set to enabled.
        mSetting = null;
        mTitlebar.getButton(TitleBarFrag.ButtonIndex.RIGHT_RIGHT).setEnabled(true);
    }
}
