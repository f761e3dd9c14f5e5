/*
 * Stand-in for the Design Support Library's FloatingActionButton (not served by any registry here):
 * a platform Button that shows its word; clicks and visibility are the View's own.
 */
package android.support.design.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A Button here; the library's is an ImageButton.
 */
public class FloatingActionButton extends Button {

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
