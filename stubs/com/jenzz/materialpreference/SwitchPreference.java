/*
 * Stand-in for com.jenzz.materialpreference.SwitchPreference, a library that no registry serves:
 * a switch preference that hands on to the platform's android.preference.SwitchPreference.
 */
package com.jenzz.materialpreference;

import android.content.Context;
import android.util.AttributeSet;

public class SwitchPreference extends android.preference.SwitchPreference {
    /**
     * Only the XML inflation constructor is here, while the library also offers others.
     */
    public SwitchPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
