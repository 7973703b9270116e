/*
 * Shows the interface unit information screen by inflating a data-bound layout, with an
 * IFUnitViewModel as its view model and this fragment as presenter. The view model polls the
 * device only while the fragment is resumed: onResume starts it and onPause stops it. On resume,
 * and on every Amba connection state change, the fragment pops the back stack if the connection is
 * NotConnected, so the screen does not stay open without a device. As presenter, the fragment
 * offers the methods that stack the GPS or NFC detail screens on the activity.
 */
package com.pritabex.lima.scene.ifunit.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.pritabex.lima.R;
import com.pritabex.lima.amba.core.AmbaConnection;
import com.pritabex.lima.amba.protocol.Enums;
import com.pritabex.lima.databinding.FragIfUnitBinding;
import com.pritabex.lima.fragment.GpsInfoFrag;
import com.pritabex.lima.fragment.MachLinkFragment;
import com.pritabex.lima.fragment.TitleBarFrag;
import com.pritabex.lima.model.domain.IFUnitNfc;
import com.pritabex.lima.scene.ifunit.viewmodel.IFUnitViewModel;
import com.pritabex.lima.scene.ifunitnfc.ui.IFUnitNfcFrag;

public class IFUnitFrag extends MachLinkFragment {

    private IFUnitViewModel viewModel;

    public static IFUnitFrag newInstance() {
        IFUnitFrag frag = new IFUnitFrag();
        return frag;
    }

    public void moveToGpsFragment() {
        Fragment frag = GpsInfoFrag.newInstance(1);
        mActivity.stackFragment(frag);
    }

    public void moveToNfcFragment(IFUnitNfc ifUnitNfc) {
        // Status 4 is the same value the binding adapters show as an NFC read, so the NFC screen
        // opens only while that indicator is visible. A null object or any other status does
        // nothing.
        if (ifUnitNfc != null && ifUnitNfc.getStatus() == 4) {
            IFUnitNfcFrag frag = IFUnitNfcFrag.newInstance();
            mActivity.stackFragment(frag);
        }
    }

    @Override
    public void onAmbaStateChanged() {
        super.onAmbaStateChanged();
        popIfDisconnected();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Scoped to this fragment, the provider returns the same IFUnitViewModel while the
        // fragment's ViewModelStore lives, so a re-created view keeps the running poller.
        viewModel = new ViewModelProvider(this).get(IFUnitViewModel.class);
        FragIfUnitBinding binding = DataBindingUtil.inflate(inflater, R.layout.frag_if_unit, container, false);
        binding.setLifecycleOwner(this);
        binding.setViewModel(viewModel);
        binding.setPresenter(this);
        View view = binding.getRoot();
        mTitlebar.setTitle(R.string.title_ifunit_info);
        mTitlebar.setButtons(TitleBarFrag.ButtonType.BACK,
                TitleBarFrag.ButtonType.HIDDEN,
                TitleBarFrag.ButtonType.HIDDEN);

        mActivity.applyTypefaceRecursive((ViewGroup) view);
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // viewModel stays null until onCreateView has run, hence the guard.
        if (viewModel != null) {
            viewModel.stop();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // When the screen is popped, polling is not started, so no commands are sent to a
        // disconnected device.
        if (popIfDisconnected()) {
            return;
        }

        if (viewModel != null) {
            viewModel.start();
        }
    }

    /**
     * Returns true when it popped, letting onResume skip the start. The pop removes the top
     * back-stack entry, which is expected to be this screen.
     */
    private boolean popIfDisconnected() {
        AmbaConnection connection = AmbaConnection.getInstance();
        // IFUnit에서 device disconnect를 하는 경우 무조건 back이 되도록 한다.
        if (connection.getConnectionState() == Enums.AmbaConnectionState.NotConnected) {
            getActivity().getSupportFragmentManager().popBackStack();
            return true;
        }
        return false;
    }
}
