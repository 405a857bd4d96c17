/*
 * Saves a file that already sits in the app cache directory to a location the user picks. saveFile
 * takes file_name and mime_type from the JavaScript call and opens the system create-document
 * picker. Capacitor keeps the call open and hands it, with the picker result, to fileDialogClosed.
 * That method copies the cache file named by the same file_name into the chosen document URI and
 * then deletes the cache copy. The call is always resolved, never rejected: retval is 1 on success
 * and 0 on any failure, with a message in value.
 */
package de.ixlelio.laue.savefiledialog;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import androidx.activity.result.ActivityResult;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.ActivityCallback;
import com.getcapacitor.annotation.CapacitorPlugin;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

@CapacitorPlugin(name = "CapacitorAndroidSaveFileDialog")
public class CapacitorAndroidSaveFileDialogPlugin extends Plugin {

    private PluginCall callback;

    private CapacitorAndroidSaveFileDialog implementation = new CapacitorAndroidSaveFileDialog();

    @PluginMethod
    public void saveFile(PluginCall call) {
        // file_name is the only required parameter; it is both the suggested title in the picker
        // and the name of the cache file to copy.
        String fileName = call.getString("file_name");
        String mimeType = call.getString("mime_type");
        if (fileName != null) {
            Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType(mimeType);
            intent.putExtra(Intent.EXTRA_TITLE, fileName);
            // The name "fileDialogClosed" must match the @ActivityCallback method, which receives
            // this same call once the picker closes.
            startActivityForResult(call, intent, "fileDialogClosed");
        } else {
            // A missing name still resolves, with retval 0, so callers must check retval instead
            // of waiting for a rejection.
            JSObject ret = new JSObject();
            ret.put("retval", 0);
            ret.put("value", "Missing Parameters");
            call.resolve(ret);
        }
    }

    @ActivityCallback
    private void fileDialogClosed(PluginCall call, ActivityResult result) {

        Log.d("HUL", "File Browser finished");
        int resultCode = result.getResultCode();
        Intent data = result.getData();

        // A cancelled picker, or a result without data, takes the else branch and yields retval 0.
        if (resultCode == Activity.RESULT_OK && data != null) {
            // The source path is rebuilt from the original call's file_name, so the file must be
            // in the cache directory before saveFile is called.
            String path = this.getActivity().getCacheDir().toString() + "/" + call.getString("file_name");
            Log.d("HUL", "RESULT_OK");
            JSObject ret = new JSObject();

            try {
                // Get the Uri of the selected file
                Uri uri = data.getData();
                Log.d("HUL", path);
                File file = new File(path);
                // A name such as ../x would resolve outside the cache directory; the thrown
                // IOException goes to the same failure result as a failed copy.
                if (!isInsideCacheDir(file)) {
                    throw new IOException("Invalid file name");
                }

                // exists and readable are only reported; a missing source is not stopped here but
                // makes Files.copy throw.
                if (file.exists()) {
                    ret.put("exists", "File exists");
                    Log.d("HUL", "File exists");
                } else {
                    ret.put("exists", "File not exists");
                    Log.d("HUL", "File not exists");
                }

                if (file.canRead()) {
                    ret.put("readable", "File readable");
                    Log.d("HUL", "File readable");
                } else {
                    ret.put("readable", "File not readable");
                    Log.d("HUL", "File not readable");
                }
                // Try-with-resources closes the document stream before the cache copy is deleted.
                try (OutputStream output = this.getActivity().getContentResolver().openOutputStream(uri)) {
                    Files.copy(Paths.get(path), output);
                }
                Log.d("HUL", "Write file successfully.");
                // removed follows canWrite, not the return value of delete, and never changes
                // retval 1.
                if (file.canWrite()) {
                    file.delete();
                    ret.put("removed", "Cache File removed");
                    Log.d("HUL", "Cache File removed");
                } else {
                    ret.put("removed", "Cache File could not be removed");
                }
                ret.put("retval", 1);
                ret.put("value", "Write file successfully.");
                call.resolve(ret);
            } catch (IOException e) {
                Log.d("HUL", "Fail to write file.");

                ret.put("retval", 0);
                ret.put("value", "Fail to write file.");
                call.resolve(ret);
            }
        } else {
            Log.d("HUL", "Error creating File.");
            JSObject ret = new JSObject();

            ret.put("retval", 0);
            ret.put("value", "Error creating File.");
            call.resolve(ret);
        }
    }

    /**
     * Canonical paths resolve .. segments. Adding the separator keeps a sibling directory such as
     * cache2 from matching a base of cache.
     */
    private boolean isInsideCacheDir(File file) throws IOException {
        String base = this.getActivity().getCacheDir().getCanonicalPath();
        String target = file.getCanonicalPath();
        return target.startsWith(base + File.separator);
    }
}
