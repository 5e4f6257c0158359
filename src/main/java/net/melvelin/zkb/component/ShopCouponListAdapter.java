/*
 * Lists coupons in a RecyclerView using layout_list_item_coupon. When each DefViewHolder is
 * created, it looks up its views, shows the get button and colours the description. setData then
 * fills the title, description, expiry and note text for the bound coupon. Only a tap on the get
 * button goes to the shared listener. A tap on the note area folds or unfolds the note inside the
 * row. The holder takes that colour from the activity passed to the constructor.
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

import net.melvelin.coproject.component.CouponBean;
import net.melvelin.zkb.R;
import net.melvelin.zkb.activity.base.BaseActivity;
import net.melvelin.zkb.component.listener.RecyclerItemClickedListener;

public class ShopCouponListAdapter extends RecyclerView.Adapter<ShopCouponListAdapter.DefViewHolder> {
    private List<CouponBean> mDataset;
    /**
     * Read by every DefViewHolder constructor to resolve the description colour.
     */
    private BaseActivity mActivity;
    private RecyclerItemClickedListener OnItemClickedListener;
    public void setOnItemClickedListener(RecyclerItemClickedListener listener ) {
        this.OnItemClickedListener = listener;
    }

    public class DefViewHolder extends RecyclerView.ViewHolder {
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
            mLayoutTop = view.findViewById(R.id.mLayoutTop);
            mLayoutNote = view.findViewById(R.id.mLayoutNote);
            mTxtTitle = (TextView) view.findViewById(R.id.mTxtTitle);
            mTxtDesc = (TextView) view.findViewById(R.id.mTxtDesc);
            mBtnGet =  (Button) view.findViewById(R.id.mBtnGet);
            mBtnGet.setVisibility(View.VISIBLE);
            // The colour is set once per holder, not on each bind, so every coupon row shows the
            // same description colour.
            mTxtDesc.setTextColor(ContextCompat.getColor(mActivity,R.color.colorOrange));
            mTxtTimesup = (TextView) view.findViewById(R.id.mTxtTimesup);
            mTxtNote = (TextView) view.findViewById(R.id.mTxtNote);
            mImgNote = (ImageView) view.findViewById(R.id.mImgNote);


            // The listener gets the row view, the button's id and the layout position. The row
            // itself has no click listener, so a tap elsewhere reports nothing.
            mBtnGet.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (OnItemClickedListener != null) {
                        OnItemClickedListener.onRecyclerItemClicked(view, v.getId(),
                                DefViewHolder.this.getLayoutPosition());
                    }
                }
            });

            // The folded or unfolded state lives only in the note view's visibility, not in the
            // coupon. setData does not touch it, so a recycled holder keeps the state it had for
            // its previous coupon.
            mLayoutNote.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // GONE counts as folded. From GONE the note is shown, the arrow turns up and
                    // the top part gets the preview background. From VISIBLE or INVISIBLE the note
                    // is hidden, the arrow turns down and the top goes back to the white rounded
                    // background.
                    if (View.GONE == mTxtNote.getVisibility()) {
                        // open
                        mTxtNote.setVisibility(View.VISIBLE);
                        mImgNote.setImageResource(R.mipmap.ic_mine_arrow_up);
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
         * An empty field shows as empty text.
         */
        public void setData(CouponBean couponBean) {
            if (!TextUtils.isEmpty(couponBean.getName())) {
                mTxtTitle.setText(couponBean.getName());
            } else {
                mTxtTitle.setText("");
            }
            if (!TextUtils.isEmpty(couponBean.getCouponModeText())) {
                mTxtDesc.setText(couponBean.getCouponModeText());
            } else {
                mTxtDesc.setText("");
            }

            if (!TextUtils.isEmpty(couponBean.getExpireTimeText())) {
                mTxtTimesup.setText(couponBean.getExpireTimeText());
            } else {
                mTxtTimesup.setText("");
            }

            // The note text is set even while the note is hidden, so unfolding later shows the
            // current coupon's note.
            if (!TextUtils.isEmpty(couponBean.getNote())) {
                mTxtNote.setText(couponBean.getNote());
            } else {
                mTxtNote.setText("");
            }
        }
    }

    public ShopCouponListAdapter(BaseActivity mActivity, List<CouponBean> mDataset) {
        this.mActivity = mActivity;
        this.mDataset = mDataset;
    }

    @Override
    public DefViewHolder onCreateViewHolder(ViewGroup parent, int itemType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_list_item_coupon, parent, false);
        return new DefViewHolder(view);
    }

    @Override
    public void onBindViewHolder(DefViewHolder holder, int position) {
        holder.setData(mDataset.get(position));
    }

    @Override
    public int getItemCount() {
        // A null list counts as no rows.
        return mDataset == null ? 0 : mDataset.size();
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

}
