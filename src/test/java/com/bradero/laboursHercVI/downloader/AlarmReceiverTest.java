/*
 * Checks that AlarmReceiver starts DownloaderServiceExt while the main expansion file is missing
 * from the OBB directory, and starts nothing once that file exists. The started service is then
 * run through one start command, and it must stop itself.
 */
package com.bradero.laboursHercVI.downloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import java.io.File;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest {
    @Test
    public void alarmStartsTheDownloadOnlyWithoutTheExpansionFile() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.addExternalDir("sdcard");
        new AlarmReceiver().onReceive(app, new Intent());
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(DownloaderServiceExt.class.getName(), started.getComponent().getClassName());

        DownloaderServiceExt service = Robolectric.buildService(DownloaderServiceExt.class, started)
                .create().startCommand(0, 1).get();
        // After one start command, the service is expected to have stopped itself.
        assertTrue(shadowOf(service).isStoppedBySelf());

        // An expansion file is named main.<versionCode>.<package>.obb, and the version code here
        // is 1. An empty file of that name is enough to stop the receiver starting the download.
        assertTrue(new File(app.getObbDir(), "main.1.com.bradero.laboursHercVI.obb").createNewFile());
        new AlarmReceiver().onReceive(app, new Intent());
        assertNull(shadowOf(app).getNextStartedService());
    }
}
