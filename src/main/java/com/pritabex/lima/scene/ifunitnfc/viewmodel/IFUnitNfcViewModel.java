package com.pritabex.lima.scene.ifunitnfc.viewmodel;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.pritabex.lima.amba.command.Command;
import com.pritabex.lima.amba.command.IFNfcGetCommand;
import com.pritabex.lima.amba.core.AmbaConnection;
import com.pritabex.lima.model.domain.IFUnitNfc;

/**
 * IF Unit nfc view model
 * Nfc 상태 지속 갱신 모델
 *      - 여기서는 계속해서 update(주기적으로 Nfc 상태 가져오기)한다.
 */
public class IFUnitNfcViewModel extends ViewModel {
    /**
     * [member variables]
     * 0. 상수 정의
     * 1. worker thread (HandlerThread)
     * 2. handler
     * 3. command execute callback
     * 4. nfc status
     */
    //-- 0. 상수
    private static final int POLL_MESSAGE = 1;

    //-- 1. worker thread
    private HandlerThread workerThread;

    //-- 2. handler
    private Handler handler;

    //-- 3. 콜백
    private Command.OnCommandResult<IFUnitNfc> resultCallback;

    //-- 4. nfc status
    private MutableLiveData<IFUnitNfc> nfc = new MutableLiveData<>();

    //-- nfc command
    private Command nfcCommand;

    /**
     * [Constructor]
     */
    public IFUnitNfcViewModel() {
        // command execute callback
        resultCallback = this::postNfcResult;

        // worker thread
        workerThread = new HandlerThread("ifunit-nfc-viewmodel");
        // The thread must be started before getLooper() is called, otherwise there is no looper to
        // attach the handler to.
        workerThread.start();

        // handler
        handler = new Handler(workerThread.getLooper(), this::handlePollMessage);

        // nfc command
        nfcCommand = new IFNfcGetCommand(AmbaConnection.getInstance());

        // start nfc watch
        handler.sendEmptyMessageDelayed(POLL_MESSAGE, 100);
    }

    /**
     * nfc status 갱신
     * post value를 이용해서 수신후 UI 변경하도록 함.
     * @param code 응답결과
     * @param data nfc status (IFUnitNfc 모델)
     */
    private void postNfcResult(int code, IFUnitNfc data) {
        // postValue is needed because this callback may run off the main thread; setValue would
        // throw there.
        nfc.postValue(data);
    }

    /**
     * 주기적으로 Nfc 관련 Command 실행
     * @param message poll signal
     * @return boolean
     */
    private boolean handlePollMessage(Message message) {
        // 받은 신호가 POLL인지 확인
        if (message.what == POLL_MESSAGE) {

            // Nfc Get Command 동작
            nfcCommand.execute(resultCallback);

            // go loop
            handler.sendEmptyMessageDelayed(POLL_MESSAGE, 500);
        }
        // Returning false lets the handler go on to its own handleMessage, which does nothing
        // here.
        return false;
    }

    //================ nfc getter
    public MutableLiveData<IFUnitNfc> getNfc() {
        return nfc;
    }

    /**
     * 모델이 없어질 때
     * 연관 worker thread, handler 종료처리
     */
    @Override
    protected void onCleared() {
        super.onCleared();

        // handler 메시지 clear
        handler.removeMessages(POLL_MESSAGE);

        // thread safe quit
        workerThread.quitSafely();
    }


}
