package com.draterio.bare.sdk.update;

import android.app.Activity;

import no.nordicsemi.android.dfu.DfuBaseService;

/**
 * The Nordic DFU service that UpdateManager starts. Its notification opens NotificationActivity.
 */
public class DfuService extends DfuBaseService {

  @Override
  protected Class<? extends Activity> getNotificationTarget() {
    return NotificationActivity.class;
  }
}
