/*
 * Callback reporting a tapped list item, its view and position.
 */
package ui.listener;

import android.view.View;

import ui.item.ListItem;

public interface ItemClickListener {
    void onItemClick(ListItem item, View view, int position);
}
