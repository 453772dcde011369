/*
 * Checks that ImportHandler answers an ACTION_VIEW intent by copying the content behind its URI
 * into import.tmp in the files directory, then starting QtActivityExt with ACTION_MAIN and
 * finishing. It also checks that an unreadable URI or a different action starts nothing and leaves
 * no copy.
 */
package melsaren;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImportHandlerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * This is the fixed path the handler is expected to write. One test reads its bytes and the
     * other shows it was never created.
     */
    private final File imported = new File(context.getFilesDir(), "import.tmp");

    private Activity open(Intent intent) {
        return Robolectric.buildActivity(ImportHandler.class, intent).create().get();
    }

    private Intent view(String uri) {
        return new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(uri), "application/octet-stream");
    }

    @Test
    public void viewIntentCopiesContentAndStartsQtActivityExt() throws Exception {
        byte[] bytes = {1, 2, 3, 42};
        Intent intent = view("content://com.example.mail/attachment/7");
        // The stream must be registered before the activity is built, because create() alone is
        // expected to perform the copy.
        shadowOf(context.getContentResolver()).registerInputStream(intent.getData(), new ByteArrayInputStream(bytes));
        // Confirms the manifest routes this VIEW intent to ImportHandler, so the real entry point
        // is exercised.
        assertEquals(ImportHandler.class.getName(),
                context.getPackageManager().resolveActivity(intent, 0).activityInfo.name);

        Activity handler = open(intent);

        assertArrayEquals(bytes, Files.readAllBytes(imported.toPath()));
        Intent started = shadowOf(handler).getNextStartedActivity();
        assertEquals(QtActivityExt.class.getName(), started.getComponent().getClassName());
        assertEquals(Intent.ACTION_MAIN, started.getAction());
        assertTrue(handler.isFinishing());
    }

    @Test
    public void unreadableUriFinishesWithoutStartingAndOtherActionsAreIgnored() {
        // A file URI in a directory that does not exist cannot be opened, so nothing is copied or
        // started, yet the handler still finishes.
        Activity failed = open(view("file:///no/such/dir/report.ecg"));
        assertNull(shadowOf(failed).getNextStartedActivity());
        assertTrue(failed.isFinishing());

        Activity other = open(new Intent(Intent.ACTION_SEND));
        assertNull(shadowOf(other).getNextStartedActivity());
        // Checked after both cases, so neither the failed read nor the ignored ACTION_SEND left an
        // import file behind.
        assertFalse(imported.exists());
    }
}
