/*
 * Fills a grid with purchasable bean packages, showing each item's amount, price and
 * struck-through original price, and highlights checked items. Clicks are only forwarded to the
 * listener with the adapter, the view id and the position. The adapter never changes an item's
 * checked flag, so the caller must update the items and refresh the grid to move the highlight.
 */
package net.melvelin.zkb.component;

import android.content.Context;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import net.melvelin.zkb.R;
import net.melvelin.zkb.component.listener.GridItemClickedListener;

public class ChargeItemGridAdapter extends BaseAdapter {

    private Context mContext;

    private List<ChargeItemBean> mItems;
    /**
     * May stay null, in which case taps on grid cells do nothing.
     */
    private GridItemClickedListener OnCoinClickedListener;

    public ChargeItemGridAdapter(Context mContext, List<ChargeItemBean> items) {
        this.mContext = mContext;
        this.mItems = items;
    }

    public void setOnImageGridClickedListener(GridItemClickedListener listener) {
        this.OnCoinClickedListener = listener;
    }

    @Override
    public int getCount() {
        // A null list is treated as an empty grid.
        if (mItems == null) {
            return 0;
        }
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_grid_item_coin, null);
        }

        TextView mTxtBeans = (TextView) convertView.findViewById(R.id.mTxtBeans);
        TextView mTxtMoney = (TextView) convertView.findViewById(R.id.mTxtMoney);
        TextView mTxtMoneyOriginal = (TextView) convertView.findViewById(R.id.mTxtMoneyOriginal);
        // The strike-through flag is ORed onto the existing paint flags, so applying it again to a
        // recycled cell has no further effect.
        mTxtMoneyOriginal.getPaint().setFlags(mTxtMoneyOriginal.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG); // 设置删除线

        mTxtBeans.setText(mItems.get(position).getAmount() + " 喵豆");
        mTxtMoney.setText("¥" + mItems.get(position).getPrice());
        mTxtMoneyOriginal.setText("¥" + mItems.get(position).getOriginPrice());

        // Both branches set the background and all three text colors, so a recycled cell never
        // keeps the look of the item it showed before.
        if (mItems.get(position).isChecked()) {
            convertView.setBackgroundResource(R.drawable.shape_item_status_selected);

            mTxtBeans.setTextColor(ContextCompat.getColor(mContext, R.color.colorAccent));
            mTxtMoney.setTextColor(ContextCompat.getColor(mContext, R.color.colorAccent));
            mTxtMoneyOriginal.setTextColor(ContextCompat.getColor(mContext, R.color.colorAccent));
        } else {
            convertView.setBackgroundResource(R.drawable.shape_item_status_normal);

            mTxtBeans.setTextColor(ContextCompat.getColor(mContext, R.color.colorText));
            mTxtMoney.setTextColor(ContextCompat.getColor(mContext, R.color.colorText));
            mTxtMoneyOriginal.setTextColor(ContextCompat.getColor(mContext, R.color.colorText));
        }

        // A new listener is set on every bind so that it captures this cell's current position; v
        // is the cell itself, so its id is the cell view's id.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (OnCoinClickedListener != null) {
                    OnCoinClickedListener.onGridItemClicked(ChargeItemGridAdapter.this, v.getId(), position);
                }
            }
        });

        return convertView;
    }

}
