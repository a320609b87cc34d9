package com.bradero.laboursHercVI.downloader;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

/**
 * The game's expansion-file download service, started by {@link AlarmReceiver}.
 */
public class DownloaderServiceExt extends DownloaderService {
}
