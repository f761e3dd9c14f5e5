/*
 * Stand-in for the Android Support Library's Fragment (not served by any registry here): the
 * platform's Fragment.
 */
package android.support.v4.app;

/**
 * The library's Fragment does not extend the platform's.
 */
public class Fragment extends android.app.Fragment {
}
