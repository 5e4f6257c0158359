/*
 * Shows dispatch orders in a RecyclerView list. onCreateViewHolder inflates
 * layout_list_item_dispatch_order and wraps it in an MViewHolder, which looks up its views once
 * and sends a tap on the whole row to the listener. onBindViewHolder then hands the item at that
 * position to bindData, which copies text from the item's apply, demand and order parts into those
 * views. All holders read the one listener field when tapped, so a listener set after rows exist
 * still gets taps. The list given to the constructor is kept and read by position, not copied.
 */
package net.melvelin.zkb.component;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.donkingliang.labels.LabelsView;

import java.util.ArrayList;
import java.util.List;

import net.melvelin.zkb.R;
import net.melvelin.zkb.component.listener.RecyclerItemClickedListener;

public class DispatchOrderAdapter extends RecyclerView.Adapter<DispatchOrderAdapter.MViewHolder> {
    private Context mContext;
    private List<DispatchOrderBean> mDataset;
    /**
     * Null until setOnItemClickedListener is called, and taps are ignored while it is null.
     */
    private RecyclerItemClickedListener OnItemClickedListener;
    public void setOnItemClickedListener(RecyclerItemClickedListener listener) {
        this.OnItemClickedListener = listener;
    }

    public class MViewHolder extends RecyclerView.ViewHolder {
        private TextView mTxtDispatchName;
        private TextView mTxtDispatchRegion;
        private TextView mTxtDispatchTime;
        private TextView mTxtDispatchPrice;
        private TextView mTxtDispatchStatus;
        private TextView mTxtDispatchSquare;
        private TextView mTxtDispatchCommunity;
        private TextView mTxtDispatchType;
        private LabelsView lv_tags;
        private LinearLayout ll_tag;

        public MViewHolder(View view) {
            super(view);
            mTxtDispatchName = (TextView) view.findViewById(R.id.mTxtDispatchName);
            mTxtDispatchTime = (TextView) view.findViewById(R.id.mTxtDispatchTime);
            mTxtDispatchStatus = (TextView) view.findViewById(R.id.mTxtDispatchStatus);
            mTxtDispatchRegion = (TextView) view.findViewById(R.id.mTxtDispatchRegion);
            mTxtDispatchCommunity = (TextView) view.findViewById(R.id.mTxtDispatchCommunity);
            mTxtDispatchSquare = (TextView) view.findViewById(R.id.mTxtDispatchSquare);
            mTxtDispatchType = (TextView) view.findViewById(R.id.mTxtDispatchType);
            mTxtDispatchPrice = (TextView) view.findViewById(R.id.mTxtDispatchPrice);
            lv_tags = (LabelsView) view.findViewById(R.id.lv_tags);
            ll_tag = (LinearLayout) view.findViewById(R.id.ll_tag);
            // The listener gets the row view, the id of the view that was tapped (here the row
            // itself) and the holder's current layout position, which the caller can use to index
            // its own list.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (OnItemClickedListener != null) {
                        OnItemClickedListener.onRecyclerItemClicked(view, v.getId(),
                                MViewHolder.this.getLayoutPosition());
                    }
                }
            });
        }

        /**
         * Text is set only when a value is non-empty. Otherwise the view is emptied, so a reused
         * holder keeps no text from an earlier item.
         */
        public void bindData(DispatchOrderBean mData) {
            // Apply may be null. Time and status are then emptied.
            if (mData.getApply() != null) {
                mTxtDispatchTime.setText(mData.getApply().getPayTime());
                mTxtDispatchStatus.setText(mData.getApply().getStatusText());
            } else {
                mTxtDispatchTime.setText("");
                mTxtDispatchStatus.setText("");
            }
            // Unlike apply, demand is not null-checked here or below, so an item without a demand
            // throws NullPointerException. Order is read the same way at the price step.
            if (!TextUtils.isEmpty(mData.getDemand().getCatText())) {
                mTxtDispatchName.setText(mData.getDemand().getCatText());
            } else {
                mTxtDispatchName.setText("");
            }
            if (!TextUtils.isEmpty(mData.getDemand().getLocationName())) {
                mTxtDispatchRegion.setText(mData.getDemand().getLocationName());
            } else {
                mTxtDispatchRegion.setText("");
            }
            if (!TextUtils.isEmpty(mData.getDemand().getCommunity())) {
                mTxtDispatchCommunity.setText(mData.getDemand().getCommunity());
            } else {
                mTxtDispatchCommunity.setText("");
            }
            if (!TextUtils.isEmpty(mData.getDemand().getSquare())) {
                // The unit is appended to the raw value, so a square of "85" shows as "85㎡".
                mTxtDispatchSquare.setText(mData.getDemand().getSquare() + "㎡");
            } else {
                mTxtDispatchSquare.setText("");
            }
            if (!TextUtils.isEmpty(mData.getDemand().getModeText())) {
                mTxtDispatchType.setText(mData.getDemand().getModeText());
            } else {
                mTxtDispatchType.setText("");
            }
            if (!TextUtils.isEmpty(mData.getOrder().getActualFee())) {
                mTxtDispatchPrice.setText(mData.getOrder().getActualFee());
            } else {
                mTxtDispatchPrice.setText("");
            }

            // The tag block runs only when the row layout has the labels view.
            if (lv_tags != null) {
                if (mData.getDemand().getTags() != null && mData.getDemand().getTags().length > 0) {
                    String[] orderDemandTags = mData.getDemand().getTags();
                    // Labels left from the item last bound to this holder are removed before the
                    // new ones are set.
                    lv_tags.removeAllViews();
                    // setLabels is given a list, so the tag array is copied into one, keeping its
                    // order.
                    ArrayList<String> tags = new ArrayList<>();
                    for (String tag:orderDemandTags) {
                        tags.add(tag);
                    }
                    lv_tags.setLabels(tags);
                    ll_tag.setVisibility(View.VISIBLE);
                } else {
                    // A null or zero-length tag array hides the whole tag row instead of showing
                    // an empty one.
                    ll_tag.setVisibility(View.GONE);
                }
            }
        }
    }

    public DispatchOrderAdapter(Context mContext, List<DispatchOrderBean> mDataset) {
        this.mContext = mContext;
        this.mDataset = mDataset;
    }

    @Override
    public MViewHolder onCreateViewHolder(ViewGroup parent, int itemType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_list_item_dispatch_order, parent, false);
        return new MViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MViewHolder holder, int position) {
        holder.bindData(mDataset.get(position));
    }

    @Override
    public int getItemCount() {
        // A null list counts as no rows, so the adapter can be attached before data arrives.
        return mDataset == null ? 0 : mDataset.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Both overrides defer to the base class. Every row has the same view type, and no stable
        // ids are given.
        return super.getItemViewType(position);
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

}
