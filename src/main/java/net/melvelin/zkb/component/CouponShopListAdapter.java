/*
 * Shows a list of shops as RecyclerView rows. Each row has a Glide-loaded image, the shop name,
 * and an address line that may end in a grayed distance suffix. The adapter keeps the list it was
 * given and reads it on every bind, so changes to that list appear only after the caller notifies
 * the adapter. Row clicks go to an optional listener, set after construction, which receives the
 * row view, its id and its layout position.
 */
package net.melvelin.zkb.component;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.List;

import net.melvelin.coproject.component.ShopBean;
import net.melvelin.zkb.R;
import net.melvelin.zkb.activity.base.BaseActivity;
import net.melvelin.zkb.component.listener.RecyclerItemClickedListener;

public class CouponShopListAdapter extends RecyclerView.Adapter<CouponShopListAdapter.DefViewHolder> {

    /**
     * May be null, in which case getItemCount reports no rows and onBindViewHolder is never
     * reached.
     */
    private List<ShopBean> mDataset;
    private BaseActivity mActivity;

    /**
     * Stays null until setOnItemClickedListener is called, and clicks are dropped while it is
     * null. Each holder reads it at click time, so setting it later also covers rows that already
     * exist.
     */
    private RecyclerItemClickedListener OnItemClickedListener;

    public CouponShopListAdapter(BaseActivity activity, List<ShopBean> items) {
        mActivity = activity;
        mDataset = items;
    }

    public void setOnItemClickedListener(RecyclerItemClickedListener listener){
        this.OnItemClickedListener = listener;
    }

    public class DefViewHolder extends RecyclerView.ViewHolder {

        ImageView mImgShop;
        TextView mTxtShopName;
        TextView mTxtShopAddr;
        LinearLayout mLayoutActions;

        public DefViewHolder(View view) {
            super(view);
            mImgShop = view.findViewById(R.id.mImgShop);
            mTxtShopName = view.findViewById(R.id.mTxtShopName);
            mTxtShopAddr = view.findViewById(R.id.mTxtShopAddr);
            mLayoutActions = view.findViewById(R.id.mLayoutActions);

            // The action area of the row layout is always hidden in this list.
            mLayoutActions.setVisibility(View.GONE);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(OnItemClickedListener!=null){
                        // getLayoutPosition is the position in the current layout, which can
                        // differ from the adapter position while updates are still pending.
                        OnItemClickedListener.onRecyclerItemClicked(view,view.getId(),getLayoutPosition());
                    }
                }
            });
        }

        /**
         * An empty field clears its view, so a recycled holder keeps nothing of the earlier row.
         */
        public void setData(ShopBean data) {
            if (!TextUtils.isEmpty(data.getAvatar())) {
                Glide.with(mActivity.getApplicationContext()).load(data.getAvatar()).into(mImgShop);
            } else {
                // Clearing cancels any pending load into this view and removes the image, so a
                // recycled holder does not show the earlier row's picture.
                Glide.with(mActivity.getApplicationContext()).clear(mImgShop);
            }
            if (!TextUtils.isEmpty(data.getName())) {
                mTxtShopName.setText(data.getName());
            } else {
                mTxtShopName.setText("");
            }
            if (!TextUtils.isEmpty(data.getAddress())) {
                SpannableStringBuilder text = new SpannableStringBuilder(data.getAddress());
                if(!TextUtils.isEmpty(data.getDistance())){
                    // For example, address "X" and distance "2km" give "X | 距离您2km". The span
                    // starts at the address length, so only the appended suffix takes the gray
                    // color.
                    text.append(" | 距离您"+data.getDistance());
                    int color = ContextCompat.getColor(mActivity,R.color.colorMiddGray);
                    int start = data.getAddress().length();
                    int end = text.length();
                    // With EXCLUSIVE_INCLUSIVE, text appended at the end would also be colored,
                    // but nothing is appended after this.
                    text.setSpan(new ForegroundColorSpan(color),start,end,Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                }

                mTxtShopAddr.setText(text);
            } else {
                mTxtShopAddr.setText("");
            }
        }
    }

    @Override
    public DefViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_list_item_coupon_shop, parent, false);

        return new DefViewHolder(view);
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);


    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public void onBindViewHolder(DefViewHolder holder, int position) {
        holder.setData(mDataset.get(position));
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty instead of throwing.
        return mDataset == null ? 0 : mDataset.size();
    }
}
