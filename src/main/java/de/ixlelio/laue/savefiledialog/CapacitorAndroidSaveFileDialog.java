/*
 * Logs the given string under the tag "Echo" and returns it unchanged.
 */
package de.ixlelio.laue.savefiledialog;

import android.util.Log;

public class CapacitorAndroidSaveFileDialog {
    public String echo(String value) {
        Log.i("Echo", value);
        return value;
    }
}
