/*
 * Creates a one-count latch when the service starts and hands it, with the service, to Networks,
 * which requests a cellular network; subclass request threads wait on that latch.
 */
package com.pritabex.lima.service;

import android.annotation.SuppressLint;

import java.util.concurrent.CountDownLatch;

@SuppressLint("Registered")
public class InternetService extends NetworkService {

    private Networks networks = null;

    protected CountDownLatch mCountDownLatch;

    @Override
    public void onCreate() {
        super.onCreate();

        mCountDownLatch = new CountDownLatch(1);
        networks = new Networks(this, mCountDownLatch);
        networks.requestCellularNetwork();
    }
}
