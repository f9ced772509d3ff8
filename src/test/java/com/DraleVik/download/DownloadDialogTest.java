/*
 * Robolectric tests of DownloadDialog fetching an APK from the test server's download routes.
 * dialog(url) reaches the dialog's handler by reflection and installs a callback that takes the
 * END_MESSAGE message into ended; every other message still reaches the dialog. Each test shows
 * the dialog and idles until the end message, a log line or the dialog closing. It then checks the
 * saved file, the seek bar's private fields, the server log's download report and the toast.
 */
package com.DraleVik.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.content.FileProvider;

import com.DraleVik.config.GlobalConfig;
import com.DraleVik.dialog.ResourceUtils;
import com.DraleVik.server.DownloadRoutes;
import com.DraleVik.server.JoyServer;
import com.DraleVik.testing.SdkTestSupport;
import com.DraleVik.wight.DownLoadSeekBar;
import com.DraleVik.wight.DownloadDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DownloadDialogTest {

    /**
     * Compared with each message's what value in the handler callback below.
     */
    private static final int END_MESSAGE = 65553;

    private JoyServer server;
    private Activity game;
    /** The end messages the dialog sent: kept from the dialog, whose handling ends the process. */
    private final List<Integer> ended = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = SdkTestSupport.freshSdk();
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** The dialog for that URL, with its handler's callback taking the end message before the dialog does. */
    private DownloadDialog dialog(String url) throws Exception {
        DownloadDialog dialog = new DownloadDialog(game, ResourceUtils.getStyle(game, "JoyGame_Dialog_theme"), url);
        Field handlerField = DownloadDialog.class.getDeclaredField("handler");
        handlerField.setAccessible(true);
        Handler handler = (Handler) handlerField.get(dialog);
        // ArrayList.add returns true, so the callback returns true only for END_MESSAGE. A Handler
        // skips its own handleMessage when its callback returns true, while every other message
        // still reaches the dialog.
        Handler.Callback keepEnd = msg -> msg.what == END_MESSAGE && ended.add(msg.what);
        Field callbackField = Handler.class.getDeclaredField("mCallback");
        callbackField.setAccessible(true);
        callbackField.set(handler, keepEnd);
        // Confirms the private field really holds the new callback before the dialog starts
        // sending messages.
        assertSame(keepEnd, callbackField.get(handler));
        return dialog;
    }

    private boolean reported() {
        // The server logs each report it receives as a line starting with this text.
        return server.log.stream().anyMatch(line -> line.startsWith("download report"));
    }

    private static int field(Object target, String name) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        // Reads a private int field declared on the object's own class; inherited fields are not
        // found.
        return (int) field.get(target);
    }

    @Test
    public void theDialogWritesTheWholeApkFillsTheSeekBarAndReportsTheDownload() throws Exception {
        DownloadDialog dialog = dialog(GlobalConfig.serverUrl + DownloadRoutes.APK_PATH);
        dialog.show();
        // The download counts as done only once the end message was sent and the report reached
        // the server.
        SdkTestSupport.idleUntil(() -> !ended.isEmpty() && reported());

        byte[] served = Files.readAllBytes(new File(server.dataDir, "joy_demo_update.apk").toPath());
        File apk = DownloadDialog.getApkFile(game);
        // The saved file must equal the served file byte for byte.
        assertArrayEquals(served, Files.readAllBytes(apk.toPath()));
        assertEquals(game.getExternalFilesDir(null), apk.getParentFile());
        DownLoadSeekBar seekBar = dialog.findViewById(ResourceUtils.getId(game, "k_dialog_down_load_seekBar"));
        // Both the maximum and the progress equal the byte count, so the bar is full.
        assertEquals(served.length, field(seekBar, "maxProgressSize"));
        assertEquals(served.length, field(seekBar, "progressSize"));
        String report = server.log.stream().filter(line -> line.startsWith("download report")).findFirst().get();
        assertTrue(report, report.contains("packageName=com.DraleVik.sdk") && report.contains("versionCode=1"));
        // The authority is the package name plus ".fileProvider". A content URI naming the file
        // shows that the provider can share it with an installer.
        Uri installerUri = FileProvider.getUriForFile(game, game.getPackageName() + ".fileProvider", apk);
        assertEquals("content", installerUri.getScheme());
        assertTrue(installerUri.toString(), installerUri.toString().endsWith("/" + apk.getName()));
    }

    @Test
    public void aUrlTheServerDoesNotServeWritesNoFileAndReportsNothing() throws Exception {
        dialog(GlobalConfig.serverUrl + "download/missing.apk").show();
        // The missing file shows up only as this log line under the JoySdk tag.
        SdkTestSupport.idleUntil(() -> ShadowLog.getLogsForTag("JoySdk").stream().anyMatch(log -> log.msg.contains("下载apk文件失败")));

        assertFalse(DownloadDialog.getApkFile(game).exists());
        assertFalse(reported());
        assertTrue(ended.isEmpty());
    }

    @Test
    public void aFailedDownloadTellsTheUserAndClosesTheDialog() throws Exception {
        DownloadDialog dialog = dialog(GlobalConfig.serverUrl + "download/missing.apk");
        dialog.show();
        SdkTestSupport.idleUntil(() -> !dialog.isShowing());

        assertEquals("新版本下载失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anApkThatCannotBeSavedTellsTheUserAndClosesTheDialog() throws Exception {
        // A directory at the APK path makes writing the file fail; mkdirs returning true also
        // shows that nothing was there before.
        assertTrue(DownloadDialog.getApkFile(game).mkdirs());
        DownloadDialog dialog = dialog(GlobalConfig.serverUrl + DownloadRoutes.APK_PATH);
        dialog.show();
        SdkTestSupport.idleUntil(() -> !dialog.isShowing());

        assertEquals("新版本下载失败", ShadowToast.getTextOfLatestToast());
        assertTrue(ended.isEmpty());
        assertFalse(reported());
    }
}
