/*
 * Shows one app-wide progress dialog that cannot be cancelled, with its message and bar driven by
 * a ten-minute CountDownTimer, and dismisses it again. All state is static, so at most one dialog
 * exists at a time. Showing again while it exists only re-applies setCancelable(false), and
 * dismissing clears the dialog and stops the timer so the next show builds a new one.
 */
package com.pritabex.lima.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.CountDownTimer;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pritabex.lima.R;

public class DownloadProgressDialogUtility {

  /**
   * 10 * 60 * 1000 = 600000 ms, the full run of the timer.
   */
  private static final long TIMEOUT_MS = 10 * 60 * 1000;
  private static ProgressDialog progressDialog;
  private static ProgressBar progressBar;
  private static TextView messageView;
  private static Activity activity;
  static CountDownTimer countDownTimer;

  public static void dismissDownloadProgressDialog() {
    if (progressDialog != null && progressDialog.isShowing()) {
      progressDialog.dismiss();
      progressDialog = null;
      cancelTimer();
    }
  }

  private static String getProgressMessage(int elapsed) {
    String prefix = "";
    // Elapsed seconds 0 to 6 pick the first message, 7 to 15 the second, and 16 onward the third.
    if (6 >= elapsed) {
      prefix = activity.getResources().getString(R.string.str_live_start_msg_first);
    } else if (15 >= elapsed) {
      prefix = activity.getResources().getString(R.string.str_live_start_msg_second);
    } else {
      prefix = activity.getResources().getString(R.string.str_live_start_msg_third);
    }
    return prefix + getDots(elapsed);
  }

  private static String getDots(int elapsedSeconds) {
    // The dots cycle with the seconds: remainder 0 gives one dot, 1 gives two and 2 gives three,
    // then the cycle repeats.
    int mod = elapsedSeconds % 3;
    if (mod == 0) {
      return ".";
    } else if (mod == 1) {
      return "..";
    } else {
      return "...";
    }
  }

  private static void startCountDownTimer() {
    countDownTimer = new CountDownTimer(TIMEOUT_MS, 100) {
      @Override public void onTick(long msUntilFinished) {
        // v is the elapsed time in tenths of a second: after 7500 ms it is 75, which gives 7
        // seconds for the message (second text, two dots) and 75 for the bar.
        int v = (int) ((TIMEOUT_MS - msUntilFinished) * 0.01);
        messageView.setText(getProgressMessage((int) (v * 0.1)));
        // The bar value stops at 200, which is reached after 20 seconds.
        progressBar.setProgress(200 <= v ? 200 : v);
      }

      @Override public void onFinish() {

      }
    }.start();
  }

  //10분 타이머로 진행 메시지와 progressBar 를 갱신한다.
  public static void showDownloadProgressDialog(final Context context, DialogInterface.OnCancelListener cancelListener) {

    // The context must be an Activity, since the cast throws otherwise, and a finishing activity
    // gets no dialog.
    activity = (Activity) context;
    if (activity.isFinishing()) {
      return;
    }
    if (progressDialog == null) {
      View progress_dialog = activity.getLayoutInflater().inflate(R.layout.download_progressdialog_layout, null);
      progressBar = (ProgressBar) progress_dialog.findViewById(R.id.progress_dialog);
      messageView = (TextView) progress_dialog.findViewById(R.id.progress_msg);
      progressDialog = new ProgressDialog(activity);
      WindowManager.LayoutParams params = new WindowManager.LayoutParams();
      params.copyFrom(progressDialog.getWindow().getAttributes());
      progressDialog.show();
      // The window attributes are copied before show and reapplied after it, and the transparent
      // background lets the inflated layout set the look.
      progressDialog.getWindow().setAttributes(params);
      progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
      progressDialog.setContentView(progress_dialog);
      progressDialog.setCanceledOnTouchOutside(false);
      startCountDownTimer();
    }

    progressDialog.setCancelable(false);
  }

  private static void cancelTimer() {
    if (countDownTimer != null) {
      countDownTimer.cancel();
      countDownTimer = null;
    }
  }
}
