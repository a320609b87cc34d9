package com.bradero.laboursHercVI.downloader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;

/**
 * Starts the download service through {@link DownloaderClientMarshaller} when an alarm is received, if required.
 */
public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // Starts DownloaderServiceExt only when the marshaller decides a download is required;
            // otherwise the alarm does nothing.
            DownloaderClientMarshaller.startDownloadServiceIfRequired(context, intent, DownloaderServiceExt.class);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
