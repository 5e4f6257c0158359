/*
 * Keeps all of DispatchOrderAdapter's behavior for a list of DispatchOrderBean and changes only
 * the row layout inflated for each MViewHolder.
 */
package net.melvelin.zkb.component;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import net.melvelin.zkb.R;

public class CustomerDispatchOrderAdapter extends DispatchOrderAdapter {

    public CustomerDispatchOrderAdapter(Context context, List<DispatchOrderBean> dispatchOrderList) {
        super(context, dispatchOrderList);
    }

    @Override
    public MViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_list_item_customer_dispatch_order, parent, false);
        return new MViewHolder(view);
    }

}
