package net.melvelin.zkb.component.listener;

import android.view.View;

/**
 * Receives the row view, the clicked view's id and the position.
 */
public interface RecyclerItemClickedListener {
    void onRecyclerItemClicked(View view, int resId, int position);
}
