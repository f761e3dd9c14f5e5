/*
 * Stand-in for the Android Support Library's FragmentManager (not served by any registry here): it
 * holds the platform's fragment manager, which does the work.
 */
package android.support.v4.app;

public class FragmentManager {

    final android.app.FragmentManager platform;

    /**
     * The library's FragmentManager is abstract, with no such constructor.
     */
    public FragmentManager(android.app.FragmentManager platform) {
        this.platform = platform;
    }
}
