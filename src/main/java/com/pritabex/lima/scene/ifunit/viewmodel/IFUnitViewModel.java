/*
 * Polls the interface unit over the shared Amba connection and exposes the results as LiveData for
 * the screen. Construction starts a background HandlerThread and sends a test-mode-on command.
 * start schedules the first poll; each poll issues info, GPS, vehicle and NFC get commands and
 * reschedules itself 500 ms later until stop removes the queued message. Results are posted with
 * postValue, so callbacks may arrive on any thread. onCleared sends test-mode-off, stops polling
 * and quits the thread, and start and stop must not be called after that.
 */
package com.pritabex.lima.scene.ifunit.viewmodel;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.pritabex.lima.amba.command.Command;
import com.pritabex.lima.amba.command.IFGpsGetCommand;
import com.pritabex.lima.amba.command.IFNfcGetCommand;
import com.pritabex.lima.amba.command.IFUnitInfoGetCommand;
import com.pritabex.lima.amba.command.IFUnitTestModeSetCommand;
import com.pritabex.lima.amba.command.IFVehicleGetCommand;
import com.pritabex.lima.amba.core.AmbaConnection;
import com.pritabex.lima.model.domain.IFUnitGps;
import com.pritabex.lima.model.domain.IFUnitInfo;
import com.pritabex.lima.model.domain.IFUnitNfc;
import com.pritabex.lima.model.domain.IFUnitVehicle;

public class IFUnitViewModel extends ViewModel implements LifecycleObserver {
    private static final int POLL_MESSAGE = 0x01;

    private HandlerThread handlerThread;
    private Handler handler;
    /**
     * Holds the odometer from the previous vehicle reading. Because it starts at 0, the first
     * nonzero reading counts as a change.
     */
    private int lastOdometer = 0;
    private MutableLiveData<IFUnitInfo> ifUnitLiveData = new MutableLiveData<>();
    private MutableLiveData<IFUnitGps> gpsLiveData = new MutableLiveData<>();
    private MutableLiveData<IFUnitVehicle> vehicleLiveData = new MutableLiveData<>();
    private MutableLiveData<IFUnitNfc> nfcLiveData = new MutableLiveData<>();
    private MutableLiveData<Boolean> testModeLiveData = new MutableLiveData<>();
    private MutableLiveData<Boolean> odometerStateLiveData = new MutableLiveData<>();
    private Command infoCommand, gpsCommand, vehicleCommand, nfcCommand, testModeOnCommand, testModeOffCommand;

    public IFUnitViewModel() {
        handlerThread = new HandlerThread("ifunit-viewmodel");
        handlerThread.start();

        // pollStatus runs on the HandlerThread's looper, so commands are issued off the main
        // thread.
        handler = new Handler(handlerThread.getLooper(), message -> pollStatus(message));

        infoCommand = new IFUnitInfoGetCommand(AmbaConnection.getInstance());
        gpsCommand = new IFGpsGetCommand(AmbaConnection.getInstance());
        vehicleCommand = new IFVehicleGetCommand(AmbaConnection.getInstance());
        nfcCommand = new IFNfcGetCommand(AmbaConnection.getInstance());
        testModeOnCommand = new IFUnitTestModeSetCommand(AmbaConnection.getInstance(), true);
        testModeOffCommand = new IFUnitTestModeSetCommand(AmbaConnection.getInstance(), false);

        // Field initializers run before the constructor body, so testModeCallback is already
        // assigned here.
        testModeOnCommand.execute(testModeCallback);
    }

    private Command.OnCommandResult<IFUnitInfo> infoCallback = (id, result) -> postInfo(id, result);

    private Command.OnCommandResult<IFUnitGps> gpsCallback = (id, result) -> postGps(id, result);

    private Command.OnCommandResult<IFUnitVehicle> vehicleCallback = (id, result) -> postVehicle(id, result);

    private Command.OnCommandResult<IFUnitNfc> nfcCallback = (id, result) -> postNfc(id, result);

    private Command.OnCommandResult<Boolean> testModeCallback = (id, result) -> postTestMode(id, result);


    private void postInfo(final int id, IFUnitInfo info) {
        ifUnitLiveData.postValue(info);
    }

    private void postGps(final int id, IFUnitGps gps) {
        gpsLiveData.postValue(gps);
    }

    private void postVehicle(final int id, IFUnitVehicle vehicle) {
        vehicleLiveData.postValue(vehicle);
        // The flag is true only for a poll in which the odometer moved. For readings 120, 120, 121
        // it posts true, false, true. A null vehicle posts false and keeps lastOdometer.
        if (vehicle != null && lastOdometer != vehicle.getOdometer()) {
            lastOdometer = vehicle.getOdometer();
            odometerStateLiveData.postValue(true);
        } else {
            odometerStateLiveData.postValue(false);
        }
    }

    private void postNfc(final int id, IFUnitNfc info) {
        nfcLiveData.postValue(info);
    }

    private void postTestMode(final int id, Boolean state) {
        testModeLiveData.postValue(state);
    }

    private boolean pollStatus(Message message) {
        if (message.what == POLL_MESSAGE) {
            infoCommand.execute(infoCallback);
            gpsCommand.execute(gpsCallback);
            vehicleCommand.execute(vehicleCallback);
            nfcCommand.execute(nfcCallback);

            // Each poll schedules the next one, giving a 500 ms chain from a single start. Each
            // extra start adds another chain, and stop removes all queued poll messages at once.
            handler.sendEmptyMessageDelayed(POLL_MESSAGE, 500);
        }

        // Returning false also lets the Handler's own handleMessage run.
        return false;
    }

    public MutableLiveData<IFUnitGps> getGps() {
        return gpsLiveData;
    }

    public MutableLiveData<IFUnitInfo> getIfUnit() {
        return ifUnitLiveData;
    }

    public MutableLiveData<IFUnitNfc> getNfc() {
        return nfcLiveData;
    }

    public MutableLiveData<Boolean> getOdometerState() {
        return odometerStateLiveData;
    }

    public MutableLiveData<IFUnitVehicle> getVehicle() {
        return vehicleLiveData;
    }

    @Override
    protected void onCleared() {
        // Test mode off is sent first, while the commands still exist; its result also lands in
        // testModeLiveData.
        testModeOffCommand.execute(testModeCallback);

        super.onCleared();

        stop();

        // quitSafely drops delayed messages still queued. Nulling handler means a later start or
        // stop throws NullPointerException.
        handlerThread.quitSafely();
        handler = null;
        handlerThread = null;
    }

    public void start() {
        // The first poll comes 100 ms after start; later ones follow every 500 ms.
        handler.sendEmptyMessageDelayed(POLL_MESSAGE, 100);
    }

    public void stop() {
        handler.removeMessages(POLL_MESSAGE);
    }
}
