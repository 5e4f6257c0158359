/*
 * Lists shops in a RecyclerView using layout_list_item_shop. onCreateViewHolder inflates a row
 * into an MViewHolder that finds its image, name, distance and tag views and sends row taps to the
 * shared listener. onBindViewHolder passes the item at that position to bindData. bindData loads
 * the shop picture with Glide, sets the name and distance, and rebuilds the tag container by
 * inflating one small layout per tag. The activity from the constructor supplies the context for
 * Glide and for inflating tags.
 */
package net.melvelin.zkb.component;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.List;

import net.melvelin.coproject.component.ShopListBean;
import net.melvelin.zkb.R;
import net.melvelin.zkb.activity.base.BaseActivity;
import net.melvelin.zkb.component.listener.RecyclerItemClickedListener;

public class ShopListAdapter extends RecyclerView.Adapter<ShopListAdapter.MViewHolder> {
    private List<ShopListBean> mDataset;
    private RecyclerItemClickedListener OnItemClickedListener;
    private BaseActivity mActivity;
    public void setOnItemClickedListener(RecyclerItemClickedListener listener) {
        this.OnItemClickedListener = listener;
    }

    public class MViewHolder extends RecyclerView.ViewHolder {
        private ImageView mImgShop;
        private TextView mTxtShopName;
        private TextView mTxtDistance;
        private LinearLayout mLayoutTags;

        public MViewHolder(View view) {
            super(view);
            mImgShop = (ImageView) view.findViewById(R.id.mImgShop);
            mTxtShopName = (TextView) view.findViewById(R.id.mTxtShopName);
            mTxtDistance = (TextView) view.findViewById(R.id.mTxtDistance);
            mLayoutTags = (LinearLayout) view.findViewById(R.id.mLayoutTags);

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

        public void bindData(ShopListBean mData) {
            // getShop() is not null-checked. An empty avatar, name or distance clears its view.
            if (!TextUtils.isEmpty(mData.getShop().getAvatar())) {
                // Glide is bound to the application context, so the load is not tied to the
                // activity's lifecycle.
                Glide.with(mActivity.getApplicationContext()).load(mData.getShop().getAvatar()).into(mImgShop);
            } else {
                // Clearing cancels any pending load for this view and removes the old picture, so
                // a reused row shows no earlier shop's image.
                Glide.with(mActivity.getApplicationContext()).clear(mImgShop);
            }

            if (!TextUtils.isEmpty(mData.getShop().getName())) {
                mTxtShopName.setText(mData.getShop().getName());
            } else {
                mTxtShopName.setText("");
            }

            if (!TextUtils.isEmpty(mData.getShop().getDistance())) {
                // The raw distance gets a "<" in front, so "500m" shows as "<500m".
                mTxtDistance.setText("<" + mData.getShop().getDistance());
            } else {
                mTxtDistance.setText("");
            }

            // With null or empty tags the container is emptied.
            if (mData.getTags() != null && mData.getTags().size() > 0) {
                // The container is emptied first because the holder may have shown another shop.
                // Tags are then added in list order, one inflated layout each.
                mLayoutTags.removeAllViews();
                LayoutInflater inflater  = LayoutInflater.from(mActivity);
                for (int i = 0; i < mData.getTags().size(); i++) {
                    // inflate detached so each tag's own text view is looked up, then attach it
                    View mLayoutTag = inflater.inflate(R.layout.layout_list_item_shop_tag, mLayoutTags, false);
                    TextView mTxtTagName = (TextView) mLayoutTag.findViewById(R.id.mTxtTagName);
                    mTxtTagName.setText(mData.getTags().get(i).getName());
                    mLayoutTags.addView(mLayoutTag);
                }
            } else {
                mLayoutTags.removeAllViews();
            }
        }
    }

    public ShopListAdapter(BaseActivity mActivity, List<ShopListBean> mDataset) {
        this.mActivity = mActivity;
        this.mDataset = mDataset;
    }

    @Override
    public MViewHolder onCreateViewHolder(ViewGroup parent, int itemType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_list_item_shop, parent, false);
        return new MViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MViewHolder holder, int position) {
        // The list is not null-checked here. getItemCount returns 0 for a null list, so this is
        // only reached when a list is set.
        holder.bindData(mDataset.get(position));
    }

    @Override
    public int getItemCount() {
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
