package net.melvelin.zkb.component.listener;

import android.widget.BaseAdapter;

/**
 * Receives the adapter that owns the clicked cell, the clicked view's id and the cell's position.
 */
public interface GridItemClickedListener {
    void onGridItemClicked(BaseAdapter adapter, int resId, int position);
}
