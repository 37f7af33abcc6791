/*
 * Supplies search results by having the host, cast to m3_2, produce a Cursor, which is then handed
 * back to the host. performFiltering builds results only while the host's view k and its window
 * are visible. publishResults passes on only a non-null cursor that differs from the current one.
 */
package ui.search;

import android.database.Cursor;
import android.util.Log;
import android.view.View;
import android.widget.Filter;

import androidx.appcompat.widget.m3_2;

public final class SuggestionsFilter extends Filter {
    public final SuggestionsHost host;

    public SuggestionsFilter(final SuggestionsHost host) {
        this.host = host;
    }

    @Override
    public CharSequence convertResultToString(final Object resultCursor) {
        // The host is cast to m3_2 here and to CursorAdapterBase at publishResults, so it must be
        // both.
        return ((m3_2) this.host).c((Cursor) resultCursor);
    }

    @Override
    public FilterResults performFiltering(final CharSequence constraint) {
        final m3_2 adapter = (m3_2) this.host;
        // A null constraint is passed on as an empty string.
        final String query = constraint == null ? "" : constraint.toString();

        // Only query while the view and its window are visible.
        final View dropDown = adapter.k;
        Cursor cursor;
        if (dropDown.getVisibility() == View.VISIBLE && dropDown.getWindowVisibility() == View.VISIBLE) {
            try {
                cursor = adapter.g(adapter.l, query);
                if (cursor != null) {
                    // The count is computed here in performFiltering, before the results are
                    // built.
                    cursor.getCount();
                }
            } catch (final RuntimeException e) {
                // A RuntimeException from the call is logged and treated as no cursor, giving zero
                // results.
                Log.w("SuggestionsAdapter", "Search suggestions query threw an exception.", e);
                cursor = null;
            }
        } else {
            cursor = null;
        }

        final FilterResults results = new FilterResults();
        if (cursor != null) {
            results.count = cursor.getCount();
            results.values = cursor;
        } else {
            results.count = 0;
            results.values = null;
        }
        return results;
    }

    @Override
    public void publishResults(final CharSequence constraint, final FilterResults results) {
        final Cursor current = ((CursorAdapterBase) this.host).cursor;
        final Object next = results.values;
        // A null result or the host's current cursor is ignored, so the host is never handed its
        // current cursor again.
        if (next != null && next != current) {
            ((m3_2) this.host).b((Cursor) next);
        }
    }
}
