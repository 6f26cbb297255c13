/*
 * Activity that finishes itself as soon as it is created, so opening it shows nothing.
 */
package com.draterio.bare.sdk.update;

import android.app.Activity;
import android.os.Bundle;

/**
 * 该活动仅用于作为通知信息的一部分，不应在传统应用中使用。
 */
public class NotificationActivity extends Activity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // 此处不显示任何内容，直接结束
    finish();
  }
}
