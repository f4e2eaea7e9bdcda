/*
 * Runs process-wide startup. It initialises the local file store first, then starts asynchronous
 * trade SDK setup that reports its outcome by toast, then configures Umeng for phone devices on
 * channel sqyp.
 */
package cn.torvirex.client.activity;

import android.app.Application;
import android.widget.Toast;

import cn.ralrilix.ditan.biz.LocalFileStore;

import com.alibaba.baichuan.android.trade.AlibcTradeSDK;
import com.alibaba.baichuan.android.trade.callback.AlibcTradeInitCallback;
import com.umeng.commonsdk.UMConfigure;

public class WhynotApplication extends Application {
  @Override
  public void onCreate() {
    super.onCreate();

    LocalFileStore.init(this);
    AlibcTradeSDK.asyncInit(this, new AlibcTradeInitCallback() {

      @Override
      public void onSuccess() {
        Toast.makeText(WhynotApplication.this, "初始化成功", Toast.LENGTH_SHORT).show();
      }

      @Override
      public void onFailure(int code, String msg) {
        // The toast shows the SDK's error code and message so failures are visible on the device.
        Toast.makeText(WhynotApplication.this, "初始化失败,错误码=" + code + " / 错误消息=" + msg,
            Toast.LENGTH_SHORT).show();
      }
    });

    UMConfigure.init(this, "YOUR_UMENG_APP_KEY", "sqyp", UMConfigure.DEVICE_TYPE_PHONE, "YOUR_UMENG_PUSH_SECRET");
    
  }
}
