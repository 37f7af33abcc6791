/*
 * Declares the services a host view supplies to the layout tree, including accessibility,
 * autofill, clipboard, density, focus, fonts, haptics, input mode, text input, toolbar and window
 * info, plus a shared snapshot observer and draw scope. Implementations answer the getters, and
 * the static requestLayout helper works only when the owner is an AndroidComposeView.
 */
package app.render;

import androidx.compose.ui.platform.AndroidComposeView;
import androidx.compose.ui.platform.h_2;
import androidx.compose.ui.platform.k1_2;
import androidx.compose.ui.platform.n1_2;
import androidx.compose.ui.platform.p0_2;
import androidx.compose.ui.platform.s1_2;
import androidx.compose.ui.unit.LayoutDirection;

import org.jetbrains.annotations.NotNull;

import autofill.Autofill;
import autofill.AutofillTree;
import focus.FocusManager;
import haptic.HapticFeedback;
import input.InputModeManager;
import modifier.ModifierLocalManager;
import pointer.PointerIconService;
import text.FontFamilyResolver;
import text.FontLoader;
import textinput.TextInputService;
import unit.Density;

public interface AndroidOwner {
    /**
     * Set to 0 through the static helper below, once, when the interface is initialized.
     */
    public static final int unsetId = begin$unsetId();

    static int begin$unsetId() {
        return 0;
    }

    /**
     * Casts the owner to AndroidComposeView before calling m(true), so passing any other
     * implementation throws ClassCastException.
     */
    static void requestLayout(AndroidOwner androidOwner) {
        ((AndroidComposeView) androidOwner).m(true);
    }

    h_2 getAccessibilityManager();

    Autofill getAutofill();

    AutofillTree getAutofillTree();

    p0_2 getClipboardManager();

    Density getDensity();

    FocusManager getFocusManager();

    FontFamilyResolver getFontFamilyResolver();

    FontLoader getFontLoader();

    HapticFeedback getHapticFeedBack();

    InputModeManager getInputModeManager();

    LayoutDirection getLayoutDirection_2();

    ModifierLocalManager getModifierLocalManager();

    PointerIconService getPointerIconService();

    SharedDrawScope getSharedDrawScope();

    boolean getShowLayoutBounds();

    SnapshotObserver getSnapshotObserver();

    TextInputService getTextInputService();

    k1_2 getTextToolbar();

    n1_2 getViewConfiguration();

    s1_2 getWindowInfo();

    void registerOnLayoutCompletedListener(@NotNull OnLayoutCompletedListener onLayoutCompletedListener);

    boolean requestFocus();

    void setShowLayoutBounds(boolean z);
}
