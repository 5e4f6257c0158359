/*
 * Binds a list of DispatchOrderBean items into RecyclerView rows inflated from one layout and
 * passes row taps to an optional listener. The adapter keeps the list reference it was given, and
 * a null list shows as zero rows. Each MViewHolder looks up its seven TextViews once when it is
 * created. bindData rewrites all seven on every bind, so a recycled row never keeps text from an
 * earlier item. The listener field is read at tap time, so setOnItemClickedListener works whether
 * it is called before or after rows exist.
 */
package net.melvelin.zkb.component;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import net.melvelin.zkb.R;
import net.melvelin.zkb.component.listener.RecyclerItemClickedListener;

/**
 * [ RecyclerView ] 抢单适配器
 */
public class OrderAdapter extends RecyclerView.Adapter<OrderAdapter.MViewHolder> {

    /**
     * 上下文
     */
    private Context mContext = null;

    /**
     * 加载列表数据集合
     */
    private List<DispatchOrderBean> mDataset = null;

    /**
     * 事件监听
     */
    private RecyclerItemClickedListener OnItemClickedListener;

    /**
     * 构造函数
     * @param activity
     * @param dataset
     */
    public OrderAdapter(Context activity, List<DispatchOrderBean> dataset) {
        this.mContext = activity;
        // The list is kept by reference, not copied, so the caller's later edits to it are what
        // the adapter shows once RecyclerView is notified.
        this.mDataset = dataset;
    }

    /**
     * 设置列表事件监听
     * @param OnItemClickedListener
     */
    public void setOnItemClickedListener(RecyclerItemClickedListener OnItemClickedListener) {
        this.OnItemClickedListener = OnItemClickedListener;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public MViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        // attachToRoot is false, so the parent's layout params apply but RecyclerView attaches the
        // row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_list_item_home_dispatch, parent, false);
        return new MViewHolder(view);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onBindViewHolder(OrderAdapter.MViewHolder holder, int position) {
        // position is always below getItemCount(), and a null mDataset reports 0 rows, so get() is
        // never reached with a null list.
        holder.bindData(mDataset.get(position));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getItemCount() {
        return mDataset == null ? 0 : mDataset.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Delegates to the default, so every row shares a single view type and one layout.
        return super.getItemViewType(position);
    }

    @Override
    public long getItemId(int i) {
        return super.getItemId(i);
    }

    /**
     * [ ViewHolder ] 列表项
     */
    public class MViewHolder extends RecyclerView.ViewHolder {

        private TextView mTxtDispatchName;        //二级分类名称

        private TextView mTxtDispatchTime;        //开始时间

        private TextView mTxtDispatchStatus;      //状态

        private TextView mTxtDispatchRegion;      //地区

        private TextView mTxtDispatchCommunity;   //社区

        private TextView mTxtDispatchSquare;      //面积

        private TextView mTxtDispatchType;        //模式

        /**
         * 构造函数
         * @param view
         */
        public MViewHolder(View view) {

            super(view);

            mTxtDispatchName      = (TextView) view.findViewById(R.id.mTxtDispatchName);
            mTxtDispatchTime      = (TextView) view.findViewById(R.id.mTxtDispatchTime);
            mTxtDispatchStatus    = (TextView) view.findViewById(R.id.mTxtDispatchStatus);

            mTxtDispatchRegion    = (TextView) view.findViewById(R.id.mTxtDispatchRegion);
            mTxtDispatchCommunity = (TextView) view.findViewById(R.id.mTxtDispatchCommunity);
            mTxtDispatchSquare    = (TextView) view.findViewById(R.id.mTxtDispatchSquare);
            mTxtDispatchType      = (TextView) view.findViewById(R.id.mTxtDispatchType);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (OnItemClickedListener != null) {
                        // The listener is set on the row root, so v is that same view and
                        // v.getId() is the root's id; getLayoutPosition gives the row's place in
                        // the current layout, which can differ from the adapter position while
                        // updates are pending.
                        OnItemClickedListener.onRecyclerItemClicked(view, v.getId(), getLayoutPosition());
                    }
                }
            });

        }

        /**
         * 绑定数据
         * @param dispatch
         */
        public void bindData(DispatchOrderBean dispatch) {
            // getDemand() is used without a null check on every field below, so each bound item
            // needs a demand part.
            mTxtDispatchName.setText(dispatch.getDemand().getCatText());
            // With no apply part, time and status are cleared rather than left holding a previous
            // item's values.
            if (dispatch.getApply() != null) {
                mTxtDispatchTime.setText(dispatch.getApply().getPayTime());
                mTxtDispatchStatus.setText(dispatch.getApply().getStatusText());
            } else {
                mTxtDispatchTime.setText("");
                mTxtDispatchStatus.setText("");
            }
            // Null or empty text clears the field, so a reused row shows nothing instead of stale
            // text.
            if (!TextUtils.isEmpty(dispatch.getDemand().getLocationName())) {
                mTxtDispatchRegion.setText(dispatch.getDemand().getLocationName());
            } else {
                mTxtDispatchRegion.setText("");
            }
            if (!TextUtils.isEmpty(dispatch.getDemand().getCommunity())) {
                mTxtDispatchCommunity.setText(dispatch.getDemand().getCommunity());
            } else {
                mTxtDispatchCommunity.setText("");
            }
            if (!TextUtils.isEmpty(dispatch.getDemand().getSquare())) {
                // The unit is added only to non-empty text, e.g. "120" shows as "120㎡" and an
                // empty square shows blank rather than a bare "㎡".
                mTxtDispatchSquare.setText(dispatch.getDemand().getSquare() + "㎡");
            } else {
                mTxtDispatchSquare.setText("");
            }
            if (!TextUtils.isEmpty(dispatch.getDemand().getModeText())) {
                mTxtDispatchType.setText(dispatch.getDemand().getModeText());
            } else {
                mTxtDispatchType.setText("");
            }
        }

    }

}
