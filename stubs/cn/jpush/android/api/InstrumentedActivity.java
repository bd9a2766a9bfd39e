// Stand-in for the JPush SDK, which no registry serves: only the members this app calls.
// The SDK's base activity: a plain android.app.Activity that the launch screen extends.
package cn.jpush.android.api;

import android.app.Activity;

public class InstrumentedActivity extends Activity {
}
