/*
 * Lists the cloud video categories for one vehicle and opens the matching list screen when one is
 * tapped. The uuid and model arguments are read in onAttach. setupList, called from onCreateView,
 * uses the model to drop the categories that model does not support. Each screen it opens gets the
 * uuid as an argument plus its AmbaFile type.
 */
package com.pritabex.lima.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pritabex.lima.R;
import com.pritabex.lima.amba.core.AmbaFile;
import com.pritabex.lima.amba.protocol.Enums;
import com.pritabex.lima.model.function.ModelFunction;
import com.pritabex.lima.util.Logger;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Description : 클라우드 동영상
 */
public class CloudVideoFrag extends MachLinkFragment {
    private static final String LOG_TAG = "CloudVideoFrag";
    private ListView listView;

    private String uuid;
    private String model;

    /**
     * ListView 구성 (모델이 지원하지 않는 항목은 제외)
     */
    private void setupList() {
        // Starts from every label in the resource array, then removes by label text;
        // ArrayList.remove(Object) drops the first equal entry and does nothing when the label is
        // absent.
        String[] stringArray = getResources().getStringArray(R.array.cloud_video_list);
        ArrayList<String> use_list = new ArrayList<>();

        Collections.addAll(use_list, stringArray);

        // The model string from the arguments is parsed to look up that model's capability flags.
        ModelFunction modelFunction = ModelFunction.getModelFunction(Enums.parseModel(model));

        if (!modelFunction.supportsDrivingBigShock()) {
            use_list.remove(getString(R.string.str_driving_shock_video));
        }
        if (!modelFunction.supportsParkingBigShock()) {
            use_list.remove(getString(R.string.str_parking_shock_video));
        }

        if (!modelFunction.supportsSOSFunction()) {
            use_list.remove(getString(R.string.menu_sos_video));
        }

        listView.setAdapter(new CloudVideoListAdapter(use_list));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps are matched by label text, not by position, so removals never shift which
                // screen opens; a label matching none of the three opens nothing.
                Logger.i(LOG_TAG, " Name : " + parent.getAdapter().getItem(position));
                if (getString(R.string.str_driving_shock_video).equals(parent.getAdapter().getItem(position))) {
                    openDrivingShocks();
                } else if (getString(R.string.str_parking_shock_video).equals(parent.getAdapter().getItem(position))) {
                    openParkingShocks();
                } else if (getString(R.string.menu_sos_video).equals(parent.getAdapter().getItem(position))) {
                    openSosVideos();
                }
            }
        });
    }

    /**
     * Same pattern for all three screens: the uuid goes in as an argument, the file type is set on
     * the instance, and the fragment is pushed onto the activity's stack.
     */
    private void openDrivingShocks() {
        Bundle args = new Bundle();
        args.putString("uuid", uuid);

        DrivingShocksFrag frag = new DrivingShocksFrag();
        frag.setArguments(args);
        frag.setType(AmbaFile.Type.DrivingShock);
        mActivity.stackFragment(frag);
    }

    private void openParkingShocks() {
        Bundle args = new Bundle();
        args.putString("uuid", uuid);

        ParkingShocksFrag frag = new ParkingShocksFrag();
        frag.setArguments(args);
        frag.setType(AmbaFile.Type.ParkingShock);
        mActivity.stackFragment(frag);
    }

    private void openSosVideos() {
        Bundle args = new Bundle();
        args.putString("uuid", uuid);

        SOSFrag frag = new SOSFrag();
        frag.setArguments(args);
        frag.setType(AmbaFile.Type.SOS);
        mActivity.stackFragment(frag);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Read here so uuid and model are set before onCreateView builds the list.
        if (getArguments() != null) {
            uuid = getArguments().getString("uuid");
            model = getArguments().getString("model");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.frag_listview_only, container, false);
        listView = (ListView) root.findViewById(R.id.lv_listview);

        mActivity.applyTypefaceRecursive((ViewGroup) root);

        setupList();
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Any exception while setting up the title bar is caught and printed, so resume carries
        // on.
        try {
            mTitlebar.setTitle(R.string.str_cloud_video);

            mTitlebar.setButtons(TitleBarFrag.ButtonType.BACK, TitleBarFrag.ButtonType.HIDDEN, TitleBarFrag.ButtonType.HIDDEN);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
