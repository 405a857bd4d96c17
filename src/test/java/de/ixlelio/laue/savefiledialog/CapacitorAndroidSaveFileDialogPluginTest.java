/*
 * Runs the save-file plugin end to end through the WebView's "androidBridge" JavaScript interface,
 * inside a MainActivity that Robolectric launches fresh for each test. Each call posts a Capacitor
 * message and runs the loopers until idle. It then takes the create-document intent the plugin
 * started and answers it with a result whose URI points at picked. Finally it parses the last
 * JavaScript the plugin evaluated to read the retval and value of its reply.
 */
package de.ixlelio.laue.savefiledialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import com.getcapacitor.JSObject;
import com.getcapacitor.MessageHandler;

import holm.laue.app.AppHost;
import holm.laue.app.MainActivity;

import org.json.JSONException;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Runs saveFile as the web side does; Robolectric stands in for the device's document picker.
 */
@RunWith(RobolectricTestRunner.class)
public class CapacitorAndroidSaveFileDialogPluginTest {
    private MainActivity activity;
    private WebView webView;
    /**
     * Every simulated picker result points here, so whether this file exists shows whether the
     * plugin wrote anything.
     */
    private File picked;

    @Before
    public void launch() {
        activity = AppHost.launch();
        webView = activity.getBridge().getWebView();
        picked = new File(activity.getFilesDir(), "picked.txt");
    }

    @Test
    public void saveFileCopiesTheCacheFileToThePickedPlace() throws Exception {
        // The plugin is sent only a name, so the test puts the content in the cache dir under that
        // name first.
        File cached = new File(activity.getCacheDir(), "report.txt");
        Files.write(cached.toPath(), "monthly report".getBytes(StandardCharsets.UTF_8));

        Intent picker = saveFile("{\"file_name\":\"report.txt\",\"mime_type\":\"text/plain\"}");
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, picker.getAction());
        assertEquals("text/plain", picker.getType());
        assertEquals("report.txt", picker.getStringExtra(Intent.EXTRA_TITLE));
        pick(picker, Activity.RESULT_OK);

        assertReply(1, "Write file successfully.");
        assertEquals("monthly report", new String(Files.readAllBytes(picked.toPath()), StandardCharsets.UTF_8));
        // A successful save is expected to remove the cache copy.
        assertFalse(cached.exists());
    }

    @Test
    public void errorPathsResolveWithRetvalZero() throws Exception {
        // With no file_name the call fails before any picker starts, so no intent is returned.
        assertNull(saveFile("{\"mime_type\":\"text/plain\"}"));
        assertReply(0, "Missing Parameters");

        pick(saveFile("{\"file_name\":\"report.txt\",\"mime_type\":\"text/plain\"}"), Activity.RESULT_CANCELED);
        assertReply(0, "Error creating File.");

        // "x" exists beside the cache dir, so only the plugin's name check keeps it from being copied.
        Files.write(new File(activity.getCacheDir().getParentFile(), "x").toPath(), new byte[] {1});
        // After the picker returns OK, this name would resolve to "x" outside the cache dir, so
        // the reply must report a failure.
        pick(saveFile("{\"file_name\":\"a/../../x\",\"mime_type\":\"text/plain\"}"), Activity.RESULT_OK);
        assertReply(0, "Fail to write file.");
        assertFalse(picked.exists());
    }

    /** Posts the call to the "androidBridge" interface and returns the picker it started, if any. */
    private Intent saveFile(String options) {
        MessageHandler bridge = (MessageHandler) shadowOf(webView).getJavascriptInterface("androidBridge");
        // callbackId "1" is fixed because assertReply reads only the last reply, so each call is
        // checked before the next one is posted.
        bridge.postMessage("{\"type\":\"message\",\"callbackId\":\"1\",\"pluginId\":\"CapacitorAndroidSaveFileDialog\","
                + "\"methodName\":\"saveFile\",\"options\":" + options + "}");
        idle();
        // This takes the started intent off Robolectric's queue, so a later call never sees an
        // earlier call's picker.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        return started == null ? null : started.intent;
    }

    private void pick(Intent picker, int resultCode) {
        shadowOf(activity).receiveResult(picker, resultCode, new Intent().setData(Uri.fromFile(picked)));
        idle();
    }

    private void assertReply(int retval, String value) throws JSONException {
        String js = shadowOf(webView).getLastEvaluatedJavascript();
        // The text between the first '(' and the last ')' is parsed as the JSON argument, and its
        // "data" object holds the reply.
        JSObject reply = new JSObject(js.substring(js.indexOf('(') + 1, js.lastIndexOf(')'))).getJSObject("data");
        // A reply without retval makes the unboxing throw instead of comparing.
        assertEquals(retval, (int) reply.getInteger("retval"));
        assertEquals(value, reply.getString("value"));
    }

    /** A call hops from the main looper to Capacitor's plugin looper and back. */
    private static void idle() {
        // Three passes let work that one looper posts to another during a pass run in the next
        // pass.
        for (int i = 0; i < 3; i++) {
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                shadowOf(looper).idle();
            }
        }
    }
}
