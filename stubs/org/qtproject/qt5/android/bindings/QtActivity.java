// Stand-in for Qt for Android's QtActivity, the host that loads the app's Qt C++/QML side.
// Qt is not rebuilt here: this is a plain Activity, with none of the host's members.
package org.qtproject.qt5.android.bindings;

import android.app.Activity;

public class QtActivity extends Activity {
}
