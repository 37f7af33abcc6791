package com.beltenor.medialib;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.hardware.display.IVirtualDisplayCallback;
import android.hardware.display.VirtualDisplay;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * The system's side of releasing a virtual display, for the tests: Android reports onStopped to
 * the display's callback when it is released, which Robolectric's display manager leaves out.
 * Registered for every test in robolectric.properties.
 */
@Implements(VirtualDisplay.class)
public class ShadowVirtualDisplay {
    @RealObject
    private VirtualDisplay real;

    @Implementation
    protected void release() {
        IVirtualDisplayCallback token = real.getToken();
        reflector(VirtualDisplayReflector.class, real).release();
        if (token != null) {
            try {
                token.onStopped();
            } catch (Exception ignored) {
            }
        }
    }

    @ForType(VirtualDisplay.class)
    interface VirtualDisplayReflector {
        @Direct
        void release();
    }
}
