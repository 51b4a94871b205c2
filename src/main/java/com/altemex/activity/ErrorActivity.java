/*
 * Shows a crash-report screen that reads the crash log file named by an Intent extra and uploads
 * its text as an error report through the inherited okManager. The report is built as string
 * parameters whose keys come from string resources, with the current time and a fixed "fatal"
 * station value. The request callbacks only log the outcome.
 */
package com.altemex.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.altemex.R;
import com.altemex.Tools.OkManager;
import com.altemex.Tools.Util.LogUtils;
import com.altemex.base.BaseActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

public class ErrorActivity extends BaseActivity {

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_error);
    initBackButton();
    setTitle("程序异常");
    String fileNameIs = getIntent().getStringExtra(getString(R.string.errorFileName));
    LogUtils.e("fileNameIs: " + fileNameIs);
    Map<String, String> params = new HashMap<>();
    // The time is sent as epoch milliseconds written as a decimal string.
    params.put(getString(R.string.timeTag), String.valueOf(System.currentTimeMillis()));
    params.put(getString(R.string.p_IBeaconStation), "fatal");
    params.put(getString(R.string.iBeaconPoint), "{}");
    params.put(getString(R.string.applicationType), getString(R.string.tackDig));
    // Attach the contents of the crash log file to the report
    try {
      StringBuilder stringBuilder = new StringBuilder();
      File file = new File(fileNameIs);
      // A missing file does not count as an error; msg is then sent as an empty string.
      if (file.exists()) {
        try (FileInputStream fileInputStream = new FileInputStream(file);
             BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(fileInputStream))) {
          String line;
          while ((line = bufferedReader.readLine()) != null) {
            // Each line is preceded by a newline, so the text starts with one. For example, lines
            // "a" and "b" become newline, "a", newline, "b".
            stringBuilder.append("\n");
            stringBuilder.append(line);
          }
        }
      }
      params.put(getString(R.string.msg), stringBuilder.toString());
    } catch (IOException e) {
      e.printStackTrace();
    }
    // The report is sent whether or not the file was found. The callbacks below only log success
    // or failure and leave the screen unchanged.
    okManager.baseRequest(getString(R.string.errorReport),
        params, new OkManager.getStringCallBack() {
          @Override
          public void onError(int error, String errorMsg) {
            LogUtils.e("onSuccess: 错误日志上传失败");
          }

          @Override
          public void onResponse(String json) {
            LogUtils.e("onSuccess: 错误日志上传成功");
          }

          @Override
          public void finish() {

          }
        });
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
  }
}
