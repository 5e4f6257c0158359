package net.melvelin.zkb.component.listener;

import android.view.View;

/**
 * Receives the clicked view plus two int values, id and id2.
 */
public interface RecyclerItemClickedListener {
    void onRecyclerItemClicked(View view, int id, int id2);
}
