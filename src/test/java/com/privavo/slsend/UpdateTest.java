/*
 * Checks the update offered on the login screen. UpdateAppDialog shows the new version and its
 * notes, and confirming opens a progress dialog that downloads the APK and hands it to the
 * installer. If the download fails, a dialog says so. offered opens HouGeLogin and waits for the
 * update dialog, checking its texts before returning it.
 */
package com.privavo.slsend;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.privavo.slsend.module.login.HouGeLogin;
import com.privavo.slsend.module.main.UpdateAppDialog;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

public class UpdateTest extends AppTestCase {

    private UpdateAppDialog offered() throws Exception {
        start(HouGeLogin.class, new Intent());
        waitFor(() -> latestDialog() instanceof UpdateAppDialog);
        UpdateAppDialog dialog = (UpdateAppDialog) latestDialog();
        assertEquals("最新版本：1.1", ((TextView) dialog.findViewById(R.id.version_message1)).getText().toString());
        assertEquals("修复已知问题", ((TextView) dialog.findViewById(R.id.version_message)).getText().toString());
        return dialog;
    }

    @Test
    public void theNewVersionIsDownloadedAndHandedToTheInstaller() throws Exception {
        offered().findViewById(R.id.positive_ok).performClick();
        Dialog progress = latestDialog();
        assertNotNull(progress.findViewById(R.id.down_size));
        // The install intent is recorded on the application, not on an activity, so that is where
        // the wait looks.
        waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
        assertEquals("100%", ((TextView) progress.findViewById(R.id.down_size)).getText().toString());
        // In the progress dialog the ProgressBar uses the id version_message.
        assertEquals(100, ((ProgressBar) progress.findViewById(R.id.version_message)).getProgress());
        Intent install = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // Read permission on the URI lets the installer open the file through the FileProvider.
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertEquals("com.privavo.slsend.fileprovider", install.getData().getAuthority());
        // The URI path shows where temp.apk was saved: a path starting with /files/ means the
        // internal files dir, and anything else the external files dir.
        File saved = new File(install.getData().getPath().startsWith("/files/") ? app().getFilesDir() : app().getExternalFilesDir(null), "temp.apk");
        // The saved file must match, byte for byte, the APK the backend serves.
        assertArrayEquals(Files.readAllBytes(new File("stubs/backend/files/slsend-1.1.apk").toPath()), Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void aFailedDownloadSaysSo() throws Exception {
        UpdateAppDialog dialog = offered();
        // The backend is stopped after the offer appears, so the download started by the click
        // fails.
        backend.stop();
        dialog.findViewById(R.id.positive_ok).performClick();
        waitFor(() -> withText("下载失败") != null);
        assertTrue(withText("下载失败").isShowing());
    }
}
