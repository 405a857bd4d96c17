package holm.laue.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import com.getcapacitor.Bridge;
import com.getcapacitor.PluginHandle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Also the app's start in its host, Robolectric: mvn test -Dtest=MainActivityTest
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void startsTheWebAppWithTheSaveFilePlugin() {
        Bridge bridge = AppHost.launch().getBridge();
        String url = shadowOf(bridge.getWebView()).getLastLoadedUrl();
        PluginHandle plugin = bridge.getPlugin("CapacitorAndroidSaveFileDialog");
        // getPlugin gives null for an unregistered name, and the print below would then fail with
        // an exception.
        assertNotNull(plugin);
        // The print comes before the URL assertion, so the loaded URL shows in the output even
        // when that check fails.
        System.out.println("Loaded " + url + " with plugin " + plugin.getInstance().getClass().getName());
        assertEquals("https://localhost", url);
    }
}
