// Stand-in for the expansion-file downloader library's download service: before any download it asks the licence
// server for the expansion files; that server's stand-in always refuses, so the service stops having downloaded nothing.
package com.google.android.vending.expansion.downloader.impl;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.google.android.vending.licensing.LicenseChecker;

public class DownloaderService extends Service {
    private static final String TAG = "LVLDL";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!LicenseChecker.checkAccess(getPackageName())) {
            Log.w(TAG, "Licence refused: no expansion files to download");
            stopSelf();
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
