package net.melvelin.zkb.component.listener;

import android.widget.BaseAdapter;

/**
 * Receives the adapter that owns the clicked cell, its position and an int id.
 */
public interface GridItemClickedListener {
    void onGridItemClicked(BaseAdapter adapter, int position, int id);
}
