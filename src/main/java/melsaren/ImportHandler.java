/*
 * Copies the content at a VIEW intent's URI into "import.tmp" in the app's private files
 * directory, then starts QtActivityExt with ACTION_MAIN only if the copy succeeded. After a VIEW
 * intent the activity finishes whether or not the copy worked. Any other action, or none, returns
 * before any copy is attempted.
 */
package melsaren;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class ImportHandler extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d("ImportHandler", "create activity");
        super.onCreate(savedInstanceState);

        Intent i = getIntent();
        String action = i.getAction();
        if (action == null || !action.equals(Intent.ACTION_VIEW))
            return;

        Log.d("ImportHandler", "action view intent, uri = " + i.getDataString());
        File importFile = new File(getFilesDir(), "import.tmp");
        if (fileCopy(i.getDataString(), importFile.getPath())) {
            Intent start_intent = new Intent(this, QtActivityExt.class);
            start_intent.setAction(Intent.ACTION_MAIN);
            startActivity(start_intent);
        }

        finish();
    }

    boolean fileCopy(String input, String output) {
        try (InputStream in = getContentResolver().openInputStream(Uri.parse(input));
             FileOutputStream out = new FileOutputStream(output)) {
            final int size = 4096;
            byte[] buffer = new byte[size];

            // read returns -1 at end of stream, and count > 0 also stops on 0; a 10000-byte source
            // is written as 4096, 4096 and 1808 bytes.
            for (int count = in.read(buffer); count > 0; count = in.read(buffer)) {
                out.write(buffer, 0, count);
            }
            // try-with-resources closes both streams before the true result reaches the caller.
            return true;
        } catch (Exception e) {
            Log.d("ImportHandler", "filecopy failed : " + e.toString());
            return false;
        }
    }
}
