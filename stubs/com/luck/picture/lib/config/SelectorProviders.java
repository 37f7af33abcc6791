// Stand-in for PictureSelector's SelectorProviders: the configs of the pickers being launched; the
// picker reads the latest.
package com.luck.picture.lib.config;

import java.util.LinkedList;

public final class SelectorProviders {

    private static final SelectorProviders INSTANCE = new SelectorProviders();
    private final LinkedList<SelectorConfig> selectorConfigQueue = new LinkedList<>();

    public static SelectorProviders getInstance() {
        return INSTANCE;
    }

    public synchronized void addSelectorConfigQueue(SelectorConfig config) {
        selectorConfigQueue.add(config);
    }

    /** The latest config, or a default one when none was added. */
    public synchronized SelectorConfig getSelectorConfig() {
        return selectorConfigQueue.isEmpty() ? new SelectorConfig() : selectorConfigQueue.getLast();
    }

    public synchronized void destroy() {
        if (!selectorConfigQueue.isEmpty()) {
            selectorConfigQueue.removeLast();
        }
    }
}
