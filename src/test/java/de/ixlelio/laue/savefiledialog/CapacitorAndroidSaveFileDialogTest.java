/*
 * Checks that echo returns its argument unchanged and writes it to the Android log under the tag
 * "Echo", which ShadowLog captures.
 */
package de.ixlelio.laue.savefiledialog;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class CapacitorAndroidSaveFileDialogTest {
    @Test
    public void echoReturnsAndLogsTheValue() {
        assertEquals("hello", new CapacitorAndroidSaveFileDialog().echo("hello"));
        assertEquals("hello", ShadowLog.getLogsForTag("Echo").get(0).msg);
    }
}
