/*
 * Initializes the Volley helper and the device manager with the application instance when the
 * application is created, before any activity runs.
 */
package com.garbevia.cashless;

import android.app.Application;

import com.garbevia.cashless.webservices.VolleyHelper;
import com.garbevia.tools.devices.FCSDeviceManager;

/**
 * Cashless project custom {@link android.app.Application}.
 */
public class CashlessApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        VolleyHelper.init(this);
        FCSDeviceManager.init(this);
    }
}
