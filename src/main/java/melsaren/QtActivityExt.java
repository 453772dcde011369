/*
 * Gives the Qt activity Android services that native code calls: picking an image, a date or a
 * list item, sharing a file, opening a PDF report, reading ANDROID_ID and listing paired Bluetooth
 * devices. The pickers answer asynchronously through the native notify methods. imagePicker stores
 * the target path in outputFilename and starts a content chooser, and onActivityResult copies the
 * chosen content there before calling imageNotify. datePicker and itemPicker post dialogs to the
 * UI thread, and the dialog listeners report through dateNotify and itemNotify.
 */
package melsaren;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.widget.DatePicker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Set;

import org.qtproject.qt5.android.bindings.QtActivity;

public class QtActivityExt extends QtActivity {

    public native void imageNotify(boolean ok);
    public native void dateNotify(int year, int month, int day);
    public native void itemNotify(int index);

    /**
     * Tags the image-pick request so onActivityResult can tell its result apart from requests
     * handled by QtActivity.
     */
    final int GET_IMAGE_REQUEST = 987147;
    /**
     * Written by imagePicker and read when the pick result arrives; a second pick before the first
     * result overwrites it.
     */
    String outputFilename;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for other request codes go to QtActivity unchanged.
        if (requestCode == GET_IMAGE_REQUEST) {
            Log.d("QtActivityExt", "onActivityResult, result = " + resultCode);

            // Every result code other than RESULT_CANCELED, including RESULT_OK, counts as a pick.
            boolean ok = (resultCode != RESULT_CANCELED);
            if (ok)
                ok = fileCopy(data.getDataString(), outputFilename);
            imageNotify(ok);
        } else
            super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Copies the content URI to a file path in 4096-byte chunks, returning true only if both
     * streams open and the whole copy finishes without an exception.
     */
    boolean fileCopy(String input, String output) {
        try (InputStream in = getContentResolver().openInputStream(Uri.parse(input));
             FileOutputStream out = new FileOutputStream(output)) {
            final int size = 4096;
            byte[] buffer = new byte[size];

            for (int count = in.read(buffer); count > 0; count = in.read(buffer)) {
                out.write(buffer, 0, count);
            }
            return true;
        } catch (Exception e) {
            Log.d("QtActivityExt", "file copy failed : " + e.toString());
            return false;
        }
    }

    public void imagePicker(String file_name) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");

        // determine if some application can handle the intent
        PackageManager pm = getPackageManager();
        if (intent.resolveActivity(pm) == null)
            return;

        outputFilename = file_name;
        startActivityForResult(intent, GET_IMAGE_REQUEST);
    }

    /**
     * Acts both as the Runnable posted to the UI thread and as the listener for the dialog's date
     * selection.
     */
    class DatePickerRun implements Runnable, DatePickerDialog.OnDateSetListener {
        Activity activity;
        int year, month, day;

        public DatePickerRun(Activity a, int y, int m, int d) {
            activity = a;
            year = y;
            month = m;
            day = d;
        }

        public void onDateSet(DatePicker view, int year, int month, int day) {
            Log.d("QtActivityExt", "date set");
            // Values are forwarded as DatePickerDialog gives them, with month counted from 0, so
            // March arrives as 2.
            dateNotify(year, month, day);
        }

        @Override
        public void run() {
            try {
                DatePickerDialog datePickerDialog = new DatePickerDialog(activity, this, year, month, day);
                datePickerDialog.show();
            } catch (Exception e) {
                Log.d("QtActivityExt", e.toString());
            }
        }
    }

    public void datePicker(int y, int m, int d) {
        // runOnUiThread runs the dialog code on the UI thread, at once if already there or
        // otherwise by posting it.
        runOnUiThread(new DatePickerRun(this, y, m, d));
    }

    class ItemPickerRun implements Runnable, DialogInterface.OnClickListener {
        Activity activity;
        String title;
        String[] items;

        public ItemPickerRun(Activity a, String t, String[] names) {
            activity = a;
            title = t;
            items = names;
        }

        // list item clicked
        public void onClick(DialogInterface dialog, int item) {
            Log.d("QtActivityExt", "clicked: " + item);
            // item is the zero-based position in items, so it matches the order produced by the
            // split in itemPicker.
            itemNotify(item);
        }

        @Override
        public void run() {
            try {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
                alertDialog.setTitle(title);
                alertDialog.setItems(items, this);

                AlertDialog al = alertDialog.create();
                al.show();
            } catch (Exception e) {
                Log.d("QtActivityExt", e.toString());
            }
        }
    }

    public void itemPicker(String title, String itemlist) {
        // Items are separated by newlines; "Dog\nCat" gives two entries and a click on "Cat"
        // reports 1, while an empty string gives a single empty item.
        String[] items = itemlist.split("\n");
        runOnUiThread(new ItemPickerRun(this, title, items));
    }

    public void share(String subject, String file_path, String mime_type) {
        try {
            // getUriForFile throws IllegalArgumentException for a file outside the paths
            // configured for this authority; the catch logs it and nothing is shared.
            Uri uri = FileProvider.getUriForFile(this, "com.valbera.ecg.fileprovider", new File(file_path));
            Log.d("QtActivityExt", "sharing uri: " + uri);

            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType(mime_type);
            sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
            startActivity(Intent.createChooser(sendIntent, subject));
        } catch (Exception e) {
            Log.d("QtActivityExt", e.toString());
        }
    }

    public String getAndroidId() {
        return android.provider.Settings.Secure.getString(getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
    }

    public String getBluetoothAddress(String name)
	{
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		// An empty string means either that there is no Bluetooth adapter or that no bonded device
		// has exactly this name.
		if (adapter == null)
			return "";

		// Returns the first bonded device whose name matches with case-sensitive equality.
		for (BluetoothDevice b : adapter.getBondedDevices())
			if (name.equals(b.getName()))
				return b.getAddress();

		return "";
	}

    public String[] getBluetoothDeviceNames()
    {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null)
            return new String[0];

        Set<BluetoothDevice> deviceList = adapter.getBondedDevices();
        // The array is sized from the bonded set, and an entry is null wherever getName returns
        // null.
        String[] result = new String[deviceList.size()];
        int index = 0;
        for (BluetoothDevice bt : deviceList) {
            result[index] = bt.getName();
            index++;
        }

        return result;
    }

    public void showReport(String file_path) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Before API 23 a plain file URI is used; from 23 on, a FileProvider content URI
            // carries a read grant so the receiving viewer can open it.
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
                intent.setDataAndType(Uri.fromFile(new File(file_path)), "application/pdf");
            } else {
                intent.setDataAndType(
                        FileProvider.getUriForFile(this, "com.valbera.ecg.fileprovider", new File(file_path)),
                        "application/pdf");
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            // With no app able to view PDFs, startActivity throws ActivityNotFoundException, which
            // is caught and logged.
            startActivity(intent);
        } catch (Exception e) {
            Log.d("QtActivityExt", e.toString());
        }
    }
}
