// Stand-in for the app's Qt C++ side, which implements QtActivityExt's native methods.
// A Robolectric shadow that logs what each native receives, under one tag, for tests to read.
package qtnative;

import android.util.Log;

import melsaren.QtActivityExt;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@Implements(QtActivityExt.class)
public class ShadowQtActivityExt extends ShadowActivity {
    public static final String TAG = "ShadowQtActivityExt";

    @Implementation
    public void imageNotify(boolean ok) {
        Log.d(TAG, "imageNotify " + ok);
    }

    @Implementation
    public void dateNotify(int year, int month, int day) {
        Log.d(TAG, "dateNotify " + year + " " + month + " " + day);
    }

    @Implementation
    public void itemNotify(int index) {
        Log.d(TAG, "itemNotify " + index);
    }
}
