/*
 * Holds what a data source is built from: an entry list, SourceParams, a DataStore and a
 * ContentResolver, each set once by the constructor; loading the class also constructs a Component
 * with 17.
 */
package data.source;

import android.content.ContentResolver;

import common.Component;

import storage.DataStore;

import java.util.ArrayList;
import java.util.List;

public final class SourceConfig {
    public final SourceParams params;
    public final DataStore store;
    public final List entries;
    public final ContentResolver resolver;

    static {
        new Component(17);
    }

    /**
     * The passed ArrayList is stored as is, not copied, so later changes to it show through
     * entries.
     */
    public SourceConfig(ArrayList entries, SourceParams params, DataStore store, ContentResolver contentResolver) {
        this.params = params;
        this.store = store;
        this.resolver = contentResolver;
        this.entries = entries;
    }
}
