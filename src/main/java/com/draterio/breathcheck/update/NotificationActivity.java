/*
 * Activity that calls finish right after the base onCreate, so it closes as soon as it is created.
 */
package com.draterio.breathcheck.update;

import android.app.Activity;
import android.os.Bundle;

public class NotificationActivity extends Activity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        finish();
    }
}
