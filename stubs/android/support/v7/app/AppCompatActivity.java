/*
 * Stand-in for the Android Support Library's AppCompatActivity (not served by any registry here):
 * the platform Activity with the two members that this app calls.
 */
package android.support.v7.app;

import android.app.Activity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;

public class AppCompatActivity extends Activity {

    public void setSupportActionBar(Toolbar toolbar) {
        setActionBar(toolbar);
    }

    public FragmentManager getSupportFragmentManager() {
        // Each call wraps anew, unlike the library, which always returns the same manager.
        return new FragmentManager(getFragmentManager());
    }
}
