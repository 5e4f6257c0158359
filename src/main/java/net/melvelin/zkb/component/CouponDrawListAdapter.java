/*
 * RecyclerView adapter for coupons the user has drawn. Each DefViewHolder fills its title, mode
 * text, expiry, note and a status button from a CouponDetailBean. Row taps and button taps go to
 * one listener with the layout position, and the view id shows which one was tapped. The usage
 * note expands and collapses inside the holder without going through the adapter.
 */
package net.melvelin.zkb.component;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import net.melvelin.zkb.R;
import net.melvelin.zkb.activity.base.BaseActivity;
import net.melvelin.zkb.component.listener.RecyclerItemClickedListener;

public class CouponDrawListAdapter extends RecyclerView.Adapter<CouponDrawListAdapter.DefViewHolder> {

    private BaseActivity mActivity;
    /**
     * setData calls getCoupon() and getDraw() on every item, so each bean in this list must have
     * both set.
     */
    private List<CouponDetailBean> mDataset;

    /**
     * 点击事件监听
     */
    private RecyclerItemClickedListener OnItemClickedListener;

    public CouponDrawListAdapter(BaseActivity activity, List<CouponDetailBean> list) {
        this.mActivity = activity;
        this.mDataset = list;
    }

    public void setOnItemClickedListener(RecyclerItemClickedListener listener) {
        this.OnItemClickedListener = listener;
    }


    @Override
    public DefViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent without attaching, so the row's layout parameters come from
        // the RecyclerView.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_list_item_coupon, parent, false);
        return new DefViewHolder(view);
    }

    @Override
    public void onBindViewHolder(DefViewHolder holder, int position) {
        holder.setData(mDataset.get(position));
    }

    @Override
    public int getItemCount() {
        if (mDataset == null) {
            return 0;
        }
        return mDataset.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Falls back to the default, so there is one view type and no stable ids.
        return super.getItemViewType(position);
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    public class DefViewHolder extends RecyclerView.ViewHolder {

        /**
         * Holds the same view as the inherited itemView; setData uses it to set the row's alpha.
         */
        private View itemView;

        private View mLayoutTop;
        private TextView mTxtTitle;
        private TextView mTxtDesc;
        private TextView mTxtTimesup;
        private Button mBtnGet;

        private View mLayoutNote;
        private TextView mTxtNote;
        private ImageView mImgNote;

        public DefViewHolder(View view) {
            super(view);
            this.itemView = view;

            mLayoutTop = view.findViewById(R.id.mLayoutTop);
            mTxtTitle = (TextView) view.findViewById(R.id.mTxtTitle);
            mTxtDesc = (TextView) view.findViewById(R.id.mTxtDesc);
            mTxtTimesup = (TextView) view.findViewById(R.id.mTxtTimesup);
            mBtnGet = (Button) view.findViewById(R.id.mBtnGet);
            // The claim button is always made visible; setData later enables or disables it by
            // status.
            mBtnGet.setVisibility(View.VISIBLE);

            mLayoutNote = view.findViewById(R.id.mLayoutNote);
            mTxtNote = (TextView) view.findViewById(R.id.mTxtNote);
            mImgNote = (ImageView) view.findViewById(R.id.mImgNote);

            /**
             * 点击事件
             */
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (OnItemClickedListener != null) {
                        // A row tap reports the row view's own id, so the listener can tell it
                        // from a button tap.
                        OnItemClickedListener.onRecyclerItemClicked(view, view.getId(), DefViewHolder.this.getLayoutPosition());
                    }
                }
            });

            /**
             * 点击事件
             */
            mBtnGet.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (OnItemClickedListener != null) {
                        // Passes the row view but the button's id, so the listener gets the same
                        // position with a different id for button taps.
                        OnItemClickedListener.onRecyclerItemClicked(view, v.getId(), DefViewHolder.this.getLayoutPosition());
                    }
                }
            });

            /**
             * 使用说明
             */
            mLayoutNote.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Collapsed is detected by the note being GONE. setData never changes this
                    // visibility, so a holder keeps its expanded or collapsed state when it shows
                    // another coupon.
                    if (View.GONE == mTxtNote.getVisibility()) {
                        mTxtNote.setVisibility(View.VISIBLE);
                        mImgNote.setImageResource(R.mipmap.ic_mine_arrow_up);
                        // The top section's background changes with the note's state, switching
                        // shapes as the note opens and closes.
                        mLayoutTop.setBackgroundResource(R.drawable.shape_coupon_preview_top);
                    } else {
                        mTxtNote.setVisibility(View.GONE);
                        mImgNote.setImageResource(R.mipmap.ic_mine_arrow_down);
                        mLayoutTop.setBackgroundResource(R.drawable.shape_white_round_corner_8);
                    }
                }
            });
        }

        /**
         * 设置各方表示
         *
         * @param data
         */
        public void setData(CouponDetailBean data) {
            // 优惠券标题
            if (!TextUtils.isEmpty(data.getCoupon().getName())) {
                // Each text is set only when non-empty. An empty value shows as empty text.
                mTxtTitle.setText(data.getCoupon().getName());
            } else {
                // Clearing the text matters because holders are reused, and the previous coupon's
                // title would otherwise remain.
                mTxtTitle.setText("");
            }
            // 优惠券描述
            if (!TextUtils.isEmpty(data.getCoupon().getCouponModeText())) {
                mTxtDesc.setText(data.getCoupon().getCouponModeText());
            } else {
                mTxtDesc.setText("");
            }
            // 有效期
            if (!TextUtils.isEmpty(data.getDraw().getExpireTime())) {
                // The expiry comes from the draw record, not the coupon.
                mTxtTimesup.setText(data.getDraw().getExpireTime());
            } else {
                mTxtTimesup.setText("");
            }
            // 使用说明
            if (!TextUtils.isEmpty(data.getCoupon().getNote())) {
                mTxtNote.setText(data.getCoupon().getNote());
            } else {
                mTxtNote.setText("");
            }

            // 按钮状态
            // An empty status text leaves the button's label empty. Unused draws are fully opaque
            // with an enabled button. Any other status is dimmed to 0.6 and disabled.
            mBtnGet.setText(data.getDraw().getStatusText());
            if (data.getDraw().isUnUsed()) {
                itemView.setAlpha(1F);
                // Colors and background are set in both branches because a reused holder may have
                // shown a draw with another status.
                mTxtDesc.setTextColor(ContextCompat.getColor(mActivity, R.color.colorOrange));
                mBtnGet.setTextColor(ContextCompat.getColor(mActivity, R.color.colorAccent));
                mBtnGet.setBackgroundResource(R.drawable.shape_normal_circle_stroke);
                mBtnGet.setEnabled(true);
            } else {
                itemView.setAlpha(0.6F);
                mTxtDesc.setTextColor(ContextCompat.getColor(mActivity, R.color.colorMiddGray));
                mBtnGet.setTextColor(ContextCompat.getColor(mActivity, R.color.colorMiddGray));
                mBtnGet.setBackgroundResource(R.drawable.shape_lightgray_circle_stroke);
                // A disabled button does not deliver clicks, so only unused draws send button
                // taps; the row itself stays tappable.
                mBtnGet.setEnabled(false);
            }
        }
    }
}
