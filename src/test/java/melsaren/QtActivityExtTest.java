/*
 * Tests the Java side of QtActivityExt. Each test launches it through the package's launcher
 * intent, calls one public entry point as the Qt code would, then drives the resulting dialog,
 * chooser or activity result. Calls into native code show up as log entries the shadow writes
 * under its tag, so nativeCalls() returns them in order as strings such as "itemNotify 2".
 * FileProvider's static root cache is cleared before each test, so content URIs are built against
 * that test's files directory.
 */
package melsaren;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.content.FileProvider;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import qtnative.ShadowQtActivityExt;

@RunWith(RobolectricTestRunner.class)
public class QtActivityExtTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * The cache is a private static field reached by name, so a FileProvider without sCache makes
     * every test fail here with NoSuchFieldException.
     */
    @Before
    public void forgetFileProviderRoots() throws Exception {
        // FileProvider caches its roots statically; each test has another files directory.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    private QtActivityExt launch() {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage("com.valbera.ecg");
        // setup() runs the full create, start, resume and visible sequence, which the isResumed
        // assertion depends on.
        return Robolectric.buildActivity(QtActivityExt.class, launch).setup().get();
    }

    private static List<String> nativeCalls() {
        List<String> calls = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(ShadowQtActivityExt.TAG))
            calls.add(item.msg);
        return calls;
    }

    @Test
    public void launcherStartsQtActivityExtWithTheAppTheme() {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage("com.valbera.ecg");
        assertEquals(QtActivityExt.class.getName(), launch.getComponent().getClassName());

        QtActivityExt activity = launch();

        assertTrue(activity.isResumed());
        // Looks up the theme id by style name in the app's resources and compares it with the
        // theme the activity was given.
        assertEquals((Integer) context.getResources().getIdentifier("BiomedicVetTheme", "style", "com.valbera.ecg"),
                shadowOf(activity).callGetThemeResId());
    }

    @Test
    public void imagePickerCopiesThePickedImageAndNotifies() throws Exception {
        QtActivityExt activity = launch();
        File output = new File(activity.getFilesDir(), "photo.jpg");
        activity.imagePicker(output.getPath());
        // With no app registered for images, imagePicker is expected to start nothing. The native
        // log checked later shows it sends no notification either.
        assertNull("no app handles images", shadowOf(activity).getNextStartedActivity());

        ComponentName gallery = new ComponentName("com.example.gallery", "com.example.gallery.Pick");
        IntentFilter filter = new IntentFilter(Intent.ACTION_GET_CONTENT);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("image/*");
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(gallery);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(gallery, filter);
        activity.imagePicker(output.getPath());

        IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.getAction());
        assertEquals("image/*", request.intent.getType());
        byte[] bytes = {9, 8, 7};
        Uri picked = Uri.parse("content://com.example.gallery/images/1");
        shadowOf(context.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(bytes));
        // RESULT_OK with the picked URI as data makes the activity copy that stream to the path
        // given to imagePicker, so the output holds exactly 9, 8, 7.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertArrayEquals(bytes, Files.readAllBytes(output.toPath()));

        // A cancelled result with no data still notifies, sending false after the earlier true.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertEquals(Arrays.asList("imageNotify true", "imageNotify false"), nativeCalls());
    }

    @Test
    public void datePickerPassesTheSetDate() {
        QtActivityExt activity = launch();
        // The month is zero-based as in DatePicker, so 2 means March, and the dialog opens on that
        // date unchanged.
        activity.datePicker(2024, 2, 15);

        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        assertEquals(2024, dialog.getDatePicker().getYear());
        assertEquals(2, dialog.getDatePicker().getMonth());
        assertEquals(15, dialog.getDatePicker().getDayOfMonth());
        dialog.updateDate(2025, 0, 31);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs any work the click posted before the native log is read.
        shadowOf(Looper.getMainLooper()).idle();

        // The picked month arrives unchanged and still zero-based, so January is passed as 0, not
        // 1.
        assertEquals(Arrays.asList("dateNotify 2025 0 31"), nativeCalls());
    }

    @Test
    public void itemPickerPassesTheClickedIndex() {
        QtActivityExt activity = launch();
        // The items come from one newline-separated string, so three lines give three items.
        // Clicking index 2 reports the index 2, not the text.
        activity.itemPicker("Patient", "a\nb\nc");

        ShadowAlertDialog dialog = shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Patient", dialog.getTitle().toString());
        assertEquals(3, dialog.getItems().length);
        dialog.clickOnItem(2);

        assertEquals(Arrays.asList("itemNotify 2"), nativeCalls());
    }

    @Test
    public void shareStartsAChooserForAFileUnderTheFilesDirectory() throws Exception {
        QtActivityExt activity = launch();
        File report = new File(activity.getFilesDir(), "ecg.csv");
        Files.write(report.toPath(), new byte[] {1});
        activity.share("ECG record", report.getPath(), "text/csv");

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("ECG record", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/csv", send.getType());
        // A file under the files directory maps to the provider's files root, so ecg.csv appears
        // as files/ecg.csv in the URI path.
        assertEquals("content://com.valbera.ecg.fileprovider/files/ecg.csv",
                send.getParcelableExtra(Intent.EXTRA_STREAM).toString());

        // A path outside the files directory is expected to start no chooser at all.
        activity.share("outside", "/etc/hostname", "text/plain");
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void showReportViewsThePdfThroughTheFileProvider() {
        QtActivityExt activity = launch();
        // The PDF file is never created here, so only the intent built from its path is checked.
        activity.showReport(new File(activity.getFilesDir(), "report.pdf").getPath());

        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("content://com.valbera.ecg.fileprovider/files/report.pdf", view.getDataString());
        assertEquals("application/pdf", view.getType());
        // The flags are masked so other flags on the intent don't matter. The read grant is what
        // lets the viewer open the content URI.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }

    @Test
    public void androidIdComesFromSecureSettings() {
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "5f3a9c0d1e2b4a67");
        assertEquals("5f3a9c0d1e2b4a67", launch().getAndroidId());
    }

    @Test
    public void bondedDevicesGiveTheirNamesAndAddresses() {
        BluetoothDevice monitor = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(monitor).setName("ECG-Monitor");
        BluetoothDevice holter = ShadowBluetoothDevice.newInstance("66:77:88:99:AA:BB");
        shadowOf(holter).setName("Holter");
        BluetoothDevice unnamed = ShadowBluetoothDevice.newInstance("CC:DD:EE:FF:00:11");
        // The third device has no name set, so its entry in the returned names array is null.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(new HashSet<>(Arrays.asList(monitor, holter, unnamed)));
        QtActivityExt activity = launch();

        // The two are compared as sets because the bonded devices come from a HashSet with no
        // fixed order.
        assertEquals(new HashSet<>(Arrays.asList("ECG-Monitor", "Holter", null)),
                new HashSet<>(Arrays.asList(activity.getBluetoothDeviceNames())));
        assertEquals("00:11:22:33:44:55", activity.getBluetoothAddress("ECG-Monitor"));
        assertEquals("66:77:88:99:AA:BB", activity.getBluetoothAddress("Holter"));
        // A name with no bonded match gives an empty string rather than null.
        assertEquals("", activity.getBluetoothAddress("Unknown"));
    }
}
