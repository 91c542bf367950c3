/*
 * Drives the app's update flow against the test server. offer sets the version the server
 * advertises and a fixed-seed package, opens the main tabs and waits for the update dialog. Each
 * test then taps the dialog's positive button, and installed checks the install intent, the bytes
 * on disk and the process kill. The server's lastRange, resumes and breaksAfter settings let the
 * tests cover resumed downloads, servers without resume and broken connections.
 */
package com.dallavan.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.view.View;

import com.dallavan.baselib.FileUtil;
import com.dallavan.lysy.pub.activity.MainTabActivity;
import com.dallavan.test.AppTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Random;

public class UpdateTest extends AppTestBase {
    /**
     * Assigned inside the waitFor lambda in installed, which could not assign a local variable
     * that is not effectively final.
     */
    private Intent install;

    private View offer(boolean forced) {
        // The server advertises code 2 with name 1.1.0; that name also names the downloaded file,
        // 1.1.0.apk, which installed reads.
        server.app.latestVersionCode = 2;
        server.app.latestVersionName = "1.1.0";
        server.app.latestDes = "修复已知问题";
        server.app.forceUpdate = forced;
        // A fixed seed fills the existing package buffer with the same bytes on every run, so
        // installed can compare the file byte for byte and a failure repeats.
        new Random(7).nextBytes(server.app.apk);
        Robolectric.buildActivity(MainTabActivity.class).setup();
        // The tabs start the check themselves, so the test only waits for the dialog to appear.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        View dialog = dialog();
        assertTrue(dialogMessage().contains("修复已知问题"));
        // A forced update hides the negative button so it cannot be declined; an optional one
        // keeps it visible.
        assertEquals(forced ? View.GONE : View.VISIBLE, dialog.findViewById(R.id.tv_negative).getVisibility());
        return dialog;
    }

    /** The package is downloaded whole into the download folder, and offered to the installer through the FileProvider. */
    private void installed() throws Exception {
        // getNextStartedActivity removes the intent from Robolectric's queue, so it is read once
        // and kept in the field.
        waitFor(() -> (install = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.dallavan.lysy.pub.provider", install.getData().getAuthority());
        // The started intent comes from the application context, so it needs
        // FLAG_ACTIVITY_NEW_TASK, and it needs the read grant because the installer reads the
        // content URI.
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertTrue((install.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // An exact copy means a resumed download appended to the partial file and a restarted one
        // overwrote it.
        assertArrayEquals(server.app.apk, Files.readAllBytes(new File(FileUtil.getDownloadDir() + "1.1.0.apk").toPath()));
        waitFor(() -> ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void noUpdateIsSilentFromTheTabsAndSaidWhenAsked() {
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        new UpdateChecker(main).checkUpdate(false);
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        // The server keeps its default version here, so the tabs' own check opens no dialog, and
        // the single shown dialog comes from this call.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertEquals("1.0.0,\n已是最新版,无需更新!", dialogMessage());
    }

    @Test
    public void anOptionalUpdateDownloadsInTheNotificationAndInstalls() throws Exception {
        offer(false).findViewById(R.id.tv_positive).performClick();
        installed();
        // With no file on disk, the request still carries a range, starting at byte 0.
        assertEquals("bytes=0-", server.app.lastRange);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(nm.getNotificationChannel("updateId"));
        assertEquals(null, shadowOf(nm).getNotification(1)); // the progress notification ends with the download
    }

    /** Offers the update with the first 1000 bytes of the package already downloaded. */
    private View offerAfterAPartialDownload(boolean forced) throws Exception {
        View dialog = offer(forced);
        // The partial file is written before the tap, so the download finds 1000 bytes on disk.
        try (FileOutputStream out = new FileOutputStream(FileUtil.getDownloadDir() + "1.1.0.apk")) {
            out.write(server.app.apk, 0, 1000);
        }
        return dialog;
    }

    @Test
    public void aForcedUpdateResumesAPartialDownloadWithARangeRequest() throws Exception {
        offerAfterAPartialDownload(true).findViewById(R.id.tv_positive).performClick();
        installed();
        // The range starts at the length of the partial file: 1000 bytes on disk give bytes=1000-.
        assertEquals("bytes=1000-", server.app.lastRange);
    }

    /** A server without resume answers the whole package: it is written from the start, in either download. */
    @Test
    public void aServerWithoutResumeGetsThePackageWrittenFromTheStart() throws Exception {
        // The server ignores the range and sends the whole package; installed still demands an
        // exact copy, so the 1000 bytes already on disk must be overwritten, not appended to.
        server.app.resumes = false;
        offerAfterAPartialDownload(true).findViewById(R.id.tv_positive).performClick();
        installed();
    }

    @Test
    public void anOptionalUpdateFromAServerWithoutResume() throws Exception {
        server.app.resumes = false;
        offerAfterAPartialDownload(false).findViewById(R.id.tv_positive).performClick();
        installed();
    }

    /** A connection that breaks mid-download: the progress dialog closes and the error shows. */
    @Test
    public void aBrokenForcedDownloadClosesTheProgressDialog() {
        // The server cuts the connection after 1000 bytes, so the download fails and a toast
        // shows.
        server.app.breaksAfter = 1000;
        offer(true).findViewById(R.id.tv_positive).performClick();
        waitFor(() -> toast() != null);
        Dialog progress = ShadowDialog.getLatestDialog();
        // The progress_tv view identifies the latest dialog as the progress dialog rather than the
        // offer.
        assertNotNull(progress.findViewById(R.id.progress_tv));
        assertFalse(progress.isShowing());
    }

    @Test
    public void aBrokenOptionalDownloadEndsItsNotification() {
        server.app.breaksAfter = 1000;
        offer(false).findViewById(R.id.tv_positive).performClick();
        waitFor(() -> toast() != null);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(null, shadowOf(nm).getNotification(1));
    }
}
