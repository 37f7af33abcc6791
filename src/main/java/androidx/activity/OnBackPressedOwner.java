/*
 * Extends r_2 with a getter for an OnBackPressedDispatcher.
 */
package androidx.activity;

import androidx.lifecycle.r_2;

public interface OnBackPressedOwner extends r_2 {
    OnBackPressedDispatcher getOnBackPressedDispatcher();
}
