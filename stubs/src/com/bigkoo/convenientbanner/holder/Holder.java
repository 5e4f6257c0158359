// Stand-in for ConvenientBanner 2.x (com.bigkoo.convenientbanner.holder.Holder): binds one banner
// page; initView runs once on the inflated page, updateUI for its data item.
package com.bigkoo.convenientbanner.holder;

import android.view.View;

public abstract class Holder<T> {

    public Holder(View itemView) {
        initView(itemView);
    }

    protected abstract void initView(View itemView);

    public abstract void updateUI(T data);
}
