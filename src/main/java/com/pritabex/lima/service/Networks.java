/*
 * Requests a network from the platform ConnectivityManager, by transport and by whether internet
 * capability is needed, and by default binds the whole process to the network the platform offers.
 * The constructor picks the callback. A callback passed by the caller is used as is. Otherwise a
 * built-in one binds the process and, if a CountDownLatch was given, counts it down so a waiting
 * thread can go on. Every public request method goes through requestNetwork, which builds a
 * NetworkRequest and registers it with the single callback field, while printAllNetworks only logs
 * what the manager knows.
 */
package com.pritabex.lima.service;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;

import java.util.concurrent.CountDownLatch;

/**
 *
 * 라이마 서비스 중 네트워크 관련 서비스 모음 클라이언트에서 네트워크 연결이 필요할 때 플랫폼의 ConnectivityManager 를 이용하여
 * 프로세스와 네트워크를 연결함.
 *
 */
@SuppressWarnings("unused")
public class Networks {

  private static final String TAG = "Networks";

  public static final int REQUEST_TIMEOUT = 30000;

  protected Context mContext;
  protected ConnectivityManager mConnectivityManager;
  /**
   * The one callback passed to every requestNetwork call; initialize sets it once and nothing
   * replaces it later.
   */
  protected ConnectivityManager.NetworkCallback networkCallback;

  /**
   * Set only by the latch constructor and null otherwise, in which case the default callback skips
   * the countdown; it is read when onAvailable fires, not when the callback is built.
   */
  protected CountDownLatch mCountDownLatch;

  public Networks(@NonNull Context context) {
    // Both fields are overwritten by initialize just below.
    this.mContext = null;
    this.mConnectivityManager = null;

    initialize(context, null);
  }

  /**
   * The caller's callback replaces the default, so no process binding or latch countdown happens
   * unless that callback does it itself.
   */
  public Networks(@NonNull Context context, @NonNull ConnectivityManager.NetworkCallback networkCallback) {
    initialize(context, networkCallback);
  }

  /**
   * Default callback plus a latch: a latch with count 1 releases a thread blocked in await() after
   * the first onAvailable, and a count of 2 would need two onAvailable calls.
   */
  public Networks(@NonNull Context context, @NonNull CountDownLatch countDownLatch) {

    this.mCountDownLatch = countDownLatch;

    initialize(context, null);
  }

  /**
   * Shared by all constructors: stores the context, looks up ConnectivityManager through it, then
   * chooses the callback; requestNetwork relies on both mConnectivityManager and networkCallback
   * being set here.
   */
  private void initialize(Context context, ConnectivityManager.NetworkCallback networkCallback) {

    mContext = context;

    /*
     * Obtain the connectivity manager
     */

    mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

    /*
    * Initialize the call back
     */
    /*
     * If the networkCallback is NOT passed, then default one is used.
     */

    if (networkCallback != null) {

      this.networkCallback = networkCallback;

    } else {
      // Default callback: binding the process makes sockets this process opens afterwards use the
      // offered network instead of the system default.
      this.networkCallback  = new ConnectivityManager.NetworkCallback() {

        @Override public void onAvailable(Network network) {

          // A false result means the bind did not take; it is only logged, and the latch is
          // counted down either way.
          boolean isBound = mConnectivityManager.bindProcessToNetwork(network); // API 23 이상 사용가능한 메서드


          /**
           * countDown function is used to release waiting thread
           */
          if (mCountDownLatch != null) {
            // Counted down before the logging, so a thread waiting on the latch resumes as soon as
            // the bind has been attempted.
            mCountDownLatch.countDown();
          }

          Log.i(TAG, " ");
          Log.i(TAG, "*************** onAvailable() " + network.toString());

          if (isBound) {
            Log.i(TAG, "*************** TRUE: bindProcessToNetwork(network) ");
          } else {
            Log.w(TAG, "*************** FALSE: bindProcessToNetwork(network) ");
          }

          Log.i(TAG, " ");
        }

        // Only logged; the latch is not counted down here, so a waiting thread is released solely
        // by onAvailable.
        @Override public void onUnavailable() {

          Log.v(TAG, "*************** onUnavailable() ");
        }
      };
    }
  }

  /**
   * Writes each known network's handle, interface name, domains, transports and capabilities to
   * the log; with a null manager it logs that fact and emits only the closing marker.
   */
  private void logAllNetworks(ConnectivityManager connectivityManager) {

    Log.i(TAG, "<<<--------- getAllNetworks ---------");

    if (connectivityManager == null) {

      Log.i(TAG, "connectivityManager is null");

    } else {

      Network[] networks = connectivityManager.getAllNetworks();

      for (Network network : networks) {

        Log.i(TAG, "#####################");
        Log.i(TAG, "Network " + network.toString());
        Log.i(TAG, "network.getNetworkHandle() " + network.getNetworkHandle());

        Log.i(TAG, "####### LinkProperties");
        LinkProperties linkProperties = connectivityManager.getLinkProperties(network);

        Log.i(TAG, "linkProperties.getInterfaceName() " + linkProperties.getInterfaceName());
        Log.i(TAG, "linkProperties.getDomains() " + linkProperties.getDomains());

        Log.i(TAG, "####### NetworkCapabilities");
        NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(network);
        Log.i(TAG, "####### NetworkCapabilities Transport");

        // Each transport is tested on its own because one network can report several, for example
        // a VPN over Wi-Fi logs both TRANSPORT_WIFI and TRANSPORT_VPN.
        if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
          Log.i(TAG, "Transport --> NetworkCapabilities.TRANSPORT_CELLULAR " + NetworkCapabilities.TRANSPORT_CELLULAR);
        }

        if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
          Log.i(TAG, "Transport --> NetworkCapabilities.TRANSPORT_WIFI " + NetworkCapabilities.TRANSPORT_WIFI);
        }

        if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH)) {
          Log.i(TAG, "Transport --> NetworkCapabilities.TRANSPORT_BLUETOOTH " + NetworkCapabilities.TRANSPORT_BLUETOOTH);
        }

        if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
          Log.i(TAG, "Transport --> NetworkCapabilities.TRANSPORT_ETHERNET " + NetworkCapabilities.TRANSPORT_ETHERNET);
        }

        if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
          Log.i(TAG, "Transport --> NetworkCapabilities.TRANSPORT_VPN " + NetworkCapabilities.TRANSPORT_VPN);
        }

        // TRANSPORT_WIFI_AWARE exists from API 26 and TRANSPORT_LOWPAN from API 27, so each test
        // is gated on the running SDK.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

          if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI_AWARE)) {
            Log.i(TAG, "Transport --> NetworkCapabilities.TRANSPORT_WIFI_AWARE " + NetworkCapabilities.TRANSPORT_WIFI_AWARE);
          }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {

          if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_LOWPAN)) {
            Log.i(TAG, "Transport --> NetworkCapabilities.TRANSPORT_LOWPAN " + NetworkCapabilities.TRANSPORT_LOWPAN);
          }
        }

        Log.i(TAG, "####### NetworkCapabilities Capabilities");

        // Capabilities are likewise tested one by one; every log line ends with the numeric value
        // of the constant being tested.
        if (networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_MMS)) {
          Log.i(TAG, "Capability --> NetworkCapabilities.NET_CAPABILITY_MMS " + NetworkCapabilities.NET_CAPABILITY_MMS);
        }

        if (networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_SUPL)) {
          Log.i(TAG, "Capability --> NetworkCapabilities.NET_CAPABILITY_SUPL " + NetworkCapabilities.NET_CAPABILITY_SUPL);
        }

        if (networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_DUN)) {
          Log.i(TAG, "Capability --> NetworkCapabilities.NET_CAPABILITY_DUN " + NetworkCapabilities.NET_CAPABILITY_DUN);
        }

        if (networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_FOTA)) {
          Log.i(TAG, "Capability --> NetworkCapabilities.NET_CAPABILITY_SUPL " + NetworkCapabilities.NET_CAPABILITY_FOTA);
        }

        if (networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_CBS)) {
          Log.i(TAG, "Capability --> NetworkCapabilities.NET_CAPABILITY_CBS " + NetworkCapabilities.NET_CAPABILITY_CBS);
        }

        if (networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_WIFI_P2P)) {
          Log.i(TAG, "Capability --> NetworkCapabilities.NET_CAPABILITY_WIFI_P2P " + NetworkCapabilities.NET_CAPABILITY_WIFI_P2P);
        }

        if (networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_IA)) {
          Log.i(TAG, "Capability --> NetworkCapabilities.NET_CAPABILITY_IA " + NetworkCapabilities.NET_CAPABILITY_IA);
        }

        if (networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_RCS)) {
          Log.i(TAG, "Capability --> NetworkCapabilities.NET_CAPABILITY_RCS " + NetworkCapabilities.NET_CAPABILITY_RCS);
        }

        if (networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_XCAP)) {
          Log.i(TAG, "Capability --> NetworkCapabilities.NET_CAPABILITY_XCAP " + NetworkCapabilities.NET_CAPABILITY_XCAP);
        }

        if (networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_EIMS)) {
          Log.i(TAG, "Capability --> NetworkCapabilities.NET_CAPABILITY_EIMS " + NetworkCapabilities.NET_CAPABILITY_EIMS);
        }

        if (networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
          Log.i(TAG, "Capability --> NetworkCapabilities.NET_CAPABILITY_INTERNET " + NetworkCapabilities.NET_CAPABILITY_INTERNET);
        }

        if (networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_RESTRICTED)) {
          Log.i(TAG, "Capability --> NetworkCapabilities.NET_CAPABILITY_SUPL " + NetworkCapabilities.NET_CAPABILITY_NOT_RESTRICTED);
        }

        if (networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_TRUSTED)) {
          Log.i(TAG, "Capability --> NetworkCapabilities.NET_CAPABILITY_TRUSTED " + NetworkCapabilities.NET_CAPABILITY_TRUSTED);
        }

        if (networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN)) {
          Log.i(TAG, "Capability --> NetworkCapabilities.NET_CAPABILITY_NOT_VPN " + NetworkCapabilities.NET_CAPABILITY_NOT_VPN);
        }

        if (networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)) {
          Log.i(TAG, "Capability --> NetworkCapabilities.NET_CAPABILITY_VALIDATED " + NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        }

        if (networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_CAPTIVE_PORTAL)) {
          Log.i(TAG, "Capability --> NetworkCapabilities.NET_CAPABILITY_CAPTIVE_PORTAL " + NetworkCapabilities.NET_CAPABILITY_CAPTIVE_PORTAL);
        }

        // These four capability constants exist from API 28, hence the gate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {

          if (networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_ROAMING)) {
            Log.i(TAG, "Capability --> NetworkCapabilities.NET_CAPABILITY_NOT_ROAMING " + NetworkCapabilities.NET_CAPABILITY_NOT_ROAMING);
          }

          if (networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_FOREGROUND)) {
            Log.i(TAG, "Capability --> NetworkCapabilities.NET_CAPABILITY_FOREGROUND " + NetworkCapabilities.NET_CAPABILITY_FOREGROUND);
          }

          if (networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_CONGESTED)) {
            Log.i(TAG, "Capability --> NetworkCapabilities.NET_CAPABILITY_NOT_CONGESTED " + NetworkCapabilities.NET_CAPABILITY_NOT_CONGESTED);
          }

          if (networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_SUSPENDED)) {
            Log.i(TAG, "Capability --> NetworkCapabilities.NET_CAPABILITY_NOT_SUSPENDED " + NetworkCapabilities.NET_CAPABILITY_NOT_SUSPENDED);
          }
        }
      }
    }

    Log.i(TAG, "--------- getAllNetworks --------->>>");
  }

  /*
   * Request Network with transport and internet status
   */
  private void requestNetwork(int transportType, boolean internetRequired)
    throws IllegalArgumentException {

    // The request is built from two inputs: a transportType of -1 means any transport, and
    // internetRequired adds NET_CAPABILITY_INTERNET. For example requestInternet passes (-1, true)
    // and gets the internet capability with no transport, while requestWiFiNetwork(false) gets the
    // Wi-Fi transport with nothing added.
    NetworkRequest.Builder builder = new NetworkRequest.Builder();

    // A negative type together with no internet demand would name neither transport nor internet,
    // so that combination is refused with IllegalArgumentException before anything is registered.
    if (transportType > -1) {
      builder.addTransportType(transportType);
    } else if (!internetRequired) {
      /*
       * If neither transport nor internet needed then throws the exceptions
       */
      throw new IllegalArgumentException("Requested N/A transport and non-internet network");
    }

    if (internetRequired) {
      builder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
    }

    /*
     * Register new request
     */

    NetworkRequest networkRequest = builder.build();

    // The platform keeps this request until it is unregistered and calls onAvailable when a
    // matching network appears. Every call passes the same callback object, and
    // ConnectivityManager refuses a callback that is already registered, so one instance carries
    // one outstanding request.
    mConnectivityManager.requestNetwork(networkRequest, networkCallback);
  }

  /*
   * Methods
   */

  public void printAllNetworks() {
    logAllNetworks(mConnectivityManager);
  }

  public void requestCellularNetwork() {
    // Cellular transport with internet capability required.
    requestNetwork(NetworkCapabilities.TRANSPORT_CELLULAR, true);
  }

  public void requestInternet() {
    requestNetwork(-1, true);
  }

  public void requestWiFiNetwork() {
    requestNetwork(NetworkCapabilities.TRANSPORT_WIFI, true);
  }

  public void requestWiFiNetwork(boolean internetFlag) {
    // With internetFlag false no internet capability is requested, so a Wi-Fi network without
    // internet access can also match.
    requestNetwork(NetworkCapabilities.TRANSPORT_WIFI, internetFlag);
  }
}
