/*
 * Shows one device's service usage as a five-row list of title and subtitle pairs.
 * onActivityCreated reads uuid and model from the arguments and, if both are non-empty, sends a
 * usage request whose result arrives in onListCompleted. On resultCd "000", refreshRows reads the
 * first body entry, fills rowData and notifies the adapter, which was given rowData in
 * onCreateView. The model's functions decide whether the SOS and total-data counts or the
 * cloud-download counts are read. A row whose used and limit values are both empty gets blank
 * strings. An empty response closes the screen after a toast.
 */
package com.pritabex.lima.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.Nullable;

import com.pritabex.lima.DashcamApplication;
import com.pritabex.lima.R;
import com.pritabex.lima.adapter.ServiceUsageInformationListAdapter;
import com.pritabex.lima.amba.protocol.Enums;
import com.pritabex.lima.common.Util;
import com.pritabex.lima.model.function.ModelFunction;
import com.pritabex.lima.network.controller.RequestHelper;
import com.pritabex.lima.network.downloader.ContentListRequest;
import com.pritabex.lima.network.entry.ServiceUsageInfoListEntry;
import com.pritabex.lima.network.listener.IContentListListener;
import com.pritabex.lima.network.worker.AbstractContentListWorker;
import com.pritabex.lima.network.worker.ServiceUsageInfoListWorker;
import com.pritabex.lima.util.JsonUtil;
import com.pritabex.lima.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ServiceUsageInformationFrag extends MachLinkFragment implements IContentListListener {


    /**
     * Passed to RequestHelper so the response callbacks are delivered through it.
     */
    private Handler handler = new Handler();

    private ListView listView;
    private ServiceUsageInformationListAdapter adapter;

    private String uuid = "";
    private String model = "";
    private ArrayList<ServiceUsageInfoListEntry> usageEntries = null;


    /**
     * INDEX_* are column positions within one row of rowData: 0 is the title and 1 is the
     * subtitle.
     */
    public static final int INDEX_TITLE = 0;
    public static final int INDEX_SUB_TITLE = 1;
    public static final int INDEX_MAX_COUNT = 2;

    /**
     * ROW_INDEX_* fix the order of the rows on screen; ROW_INDEX_MAX_COUNT sizes the outer array.
     */
    public static final int ROW_INDEX_PERIOD_OF_USE = 0;
    public static final int ROW_INDEX_REMOTE_LIVE_VIEW = 1;
    public static final int ROW_INDEX_DOWN_CLOUD_VIDEO = 2;
    public static final int ROW_INDEX_SOS_IMAGE_UPLOAD = 3;
    public static final int ROW_INDEX_DATA_USAGE = 4;
    public static final int ROW_INDEX_MAX_COUNT = 5;

    /**
     * Every cell starts as null and is written only by refreshRows, so until a successful response
     * the adapter holds a table of nulls.
     */
    private String[][] rowData = new String[ROW_INDEX_MAX_COUNT][INDEX_MAX_COUNT];

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Assumes arguments were set; if uuid or model is empty, no request is sent and the rows
        // keep their initial values.
        uuid = getArguments().getString("uuid");
        model = getArguments().getString("model");
        if (TextUtils.isEmpty(uuid) || TextUtils.isEmpty(model)) {
            return;
        }

        requestUsageInfo();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frag_list_service_usage_information_layout, container, false);

        listView = rootView.findViewById(R.id.frag_listview);

        adapter = new ServiceUsageInformationListAdapter();
        listView.setAdapter(adapter);

        // The adapter receives the same rowData that refreshRows later fills before it calls
        // notifyDataSetChanged.
        adapter.setDataSet(rowData);


        mActivity.applyTypefaceRecursive((ViewGroup) rootView);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        mTitlebar.setTitle(R.string.str_service_usage_info);
        mTitlebar.setButtons(TitleBarFrag.ButtonType.BACK, TitleBarFrag.ButtonType.HIDDEN, TitleBarFrag.ButtonType.HIDDEN);
        mTitlebar.showBadgeButton(false);
        mTitlebar.setListener(mCommonTitleListener);
    }


    @Override
    public void onListCompleted(AbstractContentListWorker worker, ContentListRequest request) {
        // Only usage responses are handled; other worker types are ignored.
        if (worker instanceof ServiceUsageInfoListWorker) {
            ServiceUsageInfoListWorker usageWorker = (ServiceUsageInfoListWorker) worker;
            usageEntries = usageWorker.getBodyInfo();

            String resultCd = usageWorker.getHeaderInfo().get(0).getValue("resultCd");
            if (TextUtils.equals(resultCd, "000")) {
                refreshRows();
            } else {
                Util.showToast(DashcamApplication.getContext(), getString(R.string.network_error_noti) + " [" + resultCd + "]");
            }
        }
    }

    /**
     * onListFailed and onSessionExpired only log, while the three callbacks after the first one
     * also show a network error toast.
     */
    @Override
    public void onListFailed(AbstractContentListWorker worker, ContentListRequest request) {
        Logger.d("CHECKS", "onListFailed(" + worker + ", " + request + ")");
    }

    @Override
    public void onNetworkBlock(AbstractContentListWorker worker, ContentListRequest request) {
        Logger.d("CHECKS", "onNetworkBlock(" + worker + ", " + request + ")");
        Util.showToast(DashcamApplication.getContext(), getString(R.string.network_error_noti));
    }

    @Override
    public void onNetworkFailed(AbstractContentListWorker worker, ContentListRequest request) {
        Logger.d("CHECKS", "onNetworkFailed(" + worker + ", " + request + ")");
        Util.showToast(DashcamApplication.getContext(), getString(R.string.network_error_noti));
    }

    @Override
    public void onParsingException(AbstractContentListWorker worker, ContentListRequest request) {
        Logger.d("CHECKS", "onParsingException(" + worker + ", " + request + ")");
        Util.showToast(DashcamApplication.getContext(), getString(R.string.network_error_noti));
    }

    @Override
    public void onSessionExpired(AbstractContentListWorker worker, ContentListRequest request) {
        Logger.d("CHECKS", "onSessionExpired(" + worker + ", " + request + ")");
    }

    private void requestUsageInfo() {

        String url = String.format(getResources().getString(R.string.request_service_usage_info_get), RequestHelper.getServerUrl());
        Map<String, String> bodyMap = new HashMap<>();
        bodyMap.put("uuid", uuid);
        // The body has uuid and model; the URL is built from the request_service_usage_info_get
        // format and the server URL.
        bodyMap.put("model", model);

        RequestHelper.requestSgw("servicelimit.getUsageInfo", url, JsonUtil.mapToJsonString(bodyMap), this, null, handler);
    }

    /**
     * Turns a 14-character string into "yyyy.MM.dd" from its first eight characters, so
     * "12345678901234" becomes "1234.56.78". Empty input or any other length returns "", and the
     * period subtitle is then formatted with an empty date.
     */
    private String formatDate(String inputDate) {
        StringBuffer formattedDate = new StringBuffer();
        try {
            if (!TextUtils.isEmpty(inputDate) && (14 == inputDate.length())) {
                formattedDate.append(inputDate.substring(0, 4));
                formattedDate.append(".");
                formattedDate.append(inputDate.substring(4, 6));
                formattedDate.append(".");
                formattedDate.append(inputDate.substring(6, 8));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return formattedDate.toString();
    }

    /**
     * Pops this fragment off the back stack; an exception from the pop is printed and otherwise
     * ignored.
     */
    private void closeScreen() {
        if (mActivity != null) {
            try {
                mActivity.getSupportFragmentManager().popBackStack();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Uses only the first body entry. The whole fill is inside one try, so an exception part-way
     * leaves earlier rows written and skips notifyDataSetChanged.
     */
    private void refreshRows() {
        try {
            if (usageEntries != null && usageEntries.size() > 0) {
                String startDataString = usageEntries.get(0).getValue("startDate");
                String useLiveViewString = usageEntries.get(0).getValue("useLiveView");
                String limitLiveViewString = usageEntries.get(0).getValue("limitLiveView");

                // These start as "", so a row whose fields are not read in the model branch below
                // stays empty and is blanked.
                String useDataString = "";
                String limitDataString = "";

                String useSosString = "";
                String limitSosString = "";

                String useDownCloudString = "";
                String limitDownCloudString = "";

                // 날짜 포맷 변환(기존 : 현재 yyyyMMddHHmmss -> 변환 : yyyy.MM.dd)
                String startDataTrans = formatDate(startDataString);

                rowData[ROW_INDEX_PERIOD_OF_USE][INDEX_TITLE] = getString(R.string.str_service_usage_info_period_of_use);
                rowData[ROW_INDEX_PERIOD_OF_USE][INDEX_SUB_TITLE] = String.format(getString(R.string.str_service_usage_info_current), startDataTrans);

                // When the model supports the communication type and reports
                // unsupportsMobileApMode, the SOS and total-data counts are read and the
                // cloud-download row is blanked. Otherwise only the download counts are read, and
                // the SOS and data rows are blanked.
                if (ModelFunction.getModelFunction(Enums.parseModel(model)).supportsCommunicationtype() && ModelFunction.getModelFunction(Enums.parseModel(model)).unsupportsMobileApMode()) {
                    // 다운로드 클라우드 비디오 필드 제거
                    useSosString = usageEntries.get(0).getValue("useSosNum");
                    limitSosString = usageEntries.get(0).getValue("limitSosNum");

                    useDataString = usageEntries.get(0).getValue("useTotalData");
                    limitDataString = usageEntries.get(0).getValue("limitTotalData");

                }else
                {
                    useDownCloudString = usageEntries.get(0).getValue("useDownNum");
                    limitDownCloudString = usageEntries.get(0).getValue("limitDownNum");
                }

                // A row is blanked only when both the used and the limit values are empty; if just
                // one is present, the row is shown and the missing value goes into the format as
                // it is.
                if ((TextUtils.isEmpty(useLiveViewString)) && (TextUtils.isEmpty(limitLiveViewString))) {
                    rowData[ROW_INDEX_REMOTE_LIVE_VIEW][INDEX_TITLE] = "";
                    rowData[ROW_INDEX_REMOTE_LIVE_VIEW][INDEX_SUB_TITLE] = "";
                }else
                {
                    rowData[ROW_INDEX_REMOTE_LIVE_VIEW][INDEX_TITLE] = getString(R.string.str_service_usage_info_remote_live_view);
                    // The format takes the used value first and the limit second; the same order
                    // is used for the other rows.
                    rowData[ROW_INDEX_REMOTE_LIVE_VIEW][INDEX_SUB_TITLE] = String.format(getString(R.string.str_service_usage_info_minutes_month), useLiveViewString, limitLiveViewString);
                }

                if ((TextUtils.isEmpty(useDownCloudString)) && (TextUtils.isEmpty(limitDownCloudString))) {
                    rowData[ROW_INDEX_DOWN_CLOUD_VIDEO][INDEX_TITLE] = "";
                    rowData[ROW_INDEX_DOWN_CLOUD_VIDEO][INDEX_SUB_TITLE] = "";
                }else
                {
                    rowData[ROW_INDEX_DOWN_CLOUD_VIDEO][INDEX_TITLE] = getString(R.string.str_service_usage_info_download_cloud_video);
                    rowData[ROW_INDEX_DOWN_CLOUD_VIDEO][INDEX_SUB_TITLE] = String.format(getString(R.string.str_service_usage_info_times_month), useDownCloudString, limitDownCloudString);
                }

                if ((TextUtils.isEmpty(useSosString)) && (TextUtils.isEmpty(limitSosString))) {
                    rowData[ROW_INDEX_SOS_IMAGE_UPLOAD][INDEX_TITLE] = "";
                    rowData[ROW_INDEX_SOS_IMAGE_UPLOAD][INDEX_SUB_TITLE] = "";
                }else
                {
                    rowData[ROW_INDEX_SOS_IMAGE_UPLOAD][INDEX_TITLE] = getString(R.string.str_service_usage_info_sos_image_upload);
                    rowData[ROW_INDEX_SOS_IMAGE_UPLOAD][INDEX_SUB_TITLE] = String.format(getString(R.string.str_service_usage_info_times_month), useSosString, limitSosString);
                }

                if ((TextUtils.isEmpty(useDataString)) && (TextUtils.isEmpty(limitDataString))) {
                    rowData[ROW_INDEX_DATA_USAGE][INDEX_TITLE] = "";
                    rowData[ROW_INDEX_DATA_USAGE][INDEX_SUB_TITLE] = "";
                }else
                {
                    rowData[ROW_INDEX_DATA_USAGE][INDEX_TITLE] = getString(R.string.str_service_usage_info_data_usage);
                    rowData[ROW_INDEX_DATA_USAGE][INDEX_SUB_TITLE] = String.format(getString(R.string.str_service_usage_info_mb_month), useDataString, limitDataString);

                }

                adapter.notifyDataSetChanged();
            } else {
                // With no entries the user sees a toast naming the uuid, and the screen is popped.
                Util.showToast(getActivity(), "해당 " + uuid + " 단말의 서비스 사용정보가 없습니다.");
                closeScreen();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
