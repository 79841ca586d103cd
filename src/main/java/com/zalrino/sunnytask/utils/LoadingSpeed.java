/*
 * Marked daemon, so the thread does not keep the runtime from exiting; an interrupt during its
 * sleep ends the loop.
 */
package com.zalrino.sunnytask.utils;

import android.net.TrafficStats;
import android.os.Handler;

/**
 * Once a second sends the handler message 110 with the download speed of the past second, e.g.
 * "35KB/s", while the app lives or until the thread is interrupted.
 */
public class LoadingSpeed extends Thread {
    private final Handler handler;

    public LoadingSpeed(Handler handler) {
        this.handler = handler;
        setDaemon(true);
    }

    @Override
    public void run() {
        long last = TrafficStats.getTotalRxBytes();
        while (true) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                return;
            }
            long now = TrafficStats.getTotalRxBytes();
            // Counts device-wide received bytes over the last second, floored at 0 if the counter
            // drops. For example, 36000 bytes gives 36000/1024 = 35, sent as "35KB/s".
            handler.obtainMessage(110, Math.max(0, now - last) / 1024 + "KB/s").sendToTarget();
            last = now;
        }
    }
}
