package com.pritabex.lima.apmanager.listener;

import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;

import com.pritabex.lima.apmanager.AccessPoint;

import java.util.ArrayList;

/**
 * Callback contract for access point scan results and the currently connected access point.
 */
public interface IAPActionListener {
    /**
     * 탐색된 결과를 리턴합니다.
     *
     * @param errorCode 결과 코드
     * @param iApList 탐색된 AP 결과
     */
    void onUpdatedAccessPoints(int errorCode, ArrayList<AccessPoint> iApList);

    /**
     * 접속된 AP의 정보를 리턴합니다.
     *
     * @param wInfo 접속된 AP의 wifi 정보
     * @param nInfo 접속된 AP의 네트워크 정보
     */
    void onUpdatedAccessPointInfo(WifiInfo wInfo, NetworkInfo nInfo);
}
