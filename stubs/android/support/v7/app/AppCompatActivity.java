package android.support.v7.app;

import android.app.Activity;
import android.support.v4.app.r;

/**
 * Stand-in for the support library's AppCompatActivity: the framework's Activity, with e() giving
 * its fragment manager under the support library's short name.
 */
public class AppCompatActivity extends Activity {
    public r e() {
        return new r(getFragmentManager());
    }
}
