/*
 * Shows NFC data for the connected unit by binding an IFUnitNfcViewModel to the frag_if_unit_nfc
 * layout, and closes the screen once the Amba connection is gone. The disconnect check runs on
 * resume and on every Amba state change, so the fragment pops itself from the back stack whether
 * the link drops while it is shown or before it returns. It takes no arguments.
 */
package com.pritabex.lima.scene.ifunitnfc.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.ViewModelProvider;

import com.pritabex.lima.R;
import com.pritabex.lima.amba.core.AmbaConnection;
import com.pritabex.lima.amba.protocol.Enums;
import com.pritabex.lima.databinding.FragIfUnitNfcBinding;
import com.pritabex.lima.fragment.MachLinkFragment;
import com.pritabex.lima.scene.ifunitnfc.viewmodel.IFUnitNfcViewModel;

/**
 * Nfc 정보 표시 Fragment
 */
public class IFUnitNfcFrag extends MachLinkFragment {

    /**
     * 연결이 끊길 경우 fragment 종료 처리
     * @return 끊기였다면 true 아니면 false
     */
    private boolean popIfDisconnected() {
        // Only the NotConnected state closes the screen; any other connection state keeps it open.
        if (AmbaConnection.getInstance().getConnectionState() == Enums.AmbaConnectionState.NotConnected) {
            getActivity().getSupportFragmentManager().popBackStack();
            // True tells the caller a pop was issued; both callers here ignore the result.
            return true;
        }
        return false;
    }
    public static IFUnitNfcFrag newInstance() {
        IFUnitNfcFrag fragment = new IFUnitNfcFrag();

        return fragment;
    }

    @Override
    public void onAmbaStateChanged() {
        super.onAmbaStateChanged();
        popIfDisconnected();
    }

    /**
     * 초기화
     * @param savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // data binding
        IFUnitNfcViewModel pluginViewModel = new ViewModelProvider(this).get(IFUnitNfcViewModel.class);
        FragIfUnitNfcBinding binding = DataBindingUtil.inflate(inflater, R.layout.frag_if_unit_nfc, container, false);
        // Without a lifecycle owner the binding would not observe the view model's LiveData, so
        // NFC values posted from the polling thread would never reach the text views.
        binding.setLifecycleOwner(this);
        binding.setViewModel(pluginViewModel);
        View view = binding.getRoot();

        mTitlebar.setTitle(R.string.title_ifunit_nfc);

        // Set Fonts
        mActivity.applyTypefaceRecursive((ViewGroup)view);

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rechecked on resume so a screen coming back to the foreground after the link dropped is
        // closed at once.
        popIfDisconnected();
    }


}
