/*
 * Shows a dispatch list with a header row at position 0 and one row per DispatchBean after it, so
 * adapter position p maps to list index p−1 in both binding and click callbacks. The header holds
 * an empty-list placeholder, a notification-settings prompt, the bean balance and a banner
 * carousel. It requests the balance and the banners again on every bind and fills its views from
 * model callbacks. A banner tap goes to clickBanner, which opens a class named by the banner and
 * passes its params as string extras. Dispatch rows are grayed and marked when the bean reports
 * full, and both branches set every color, so a reused holder never keeps the other state.
 */
package net.melvelin.zkb.component;

import android.content.Intent;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;
import com.bumptech.glide.Glide;
import com.donkingliang.labels.LabelsView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.melvelin.baselibrary.utils.C;
import net.melvelin.coproject.component.banner.MdBanner;
import net.melvelin.coproject.component.base.ModelCallback;
import net.melvelin.coproject.utils.GsonUtils;
import net.melvelin.zkb.R;
import net.melvelin.zkb.activity.MainBusiActivity;
import net.melvelin.zkb.activity.base.BaseActivity;
import net.melvelin.zkb.activity.fragments.mine.BeansChargeFragment;
import net.melvelin.zkb.component.listener.RecyclerItemClickedListener;
import net.melvelin.zkb.component.model.ChargeModel;
import net.melvelin.zkb.component.model.SystemModel;
import net.melvelin.zkb.utils.NotificationUtils;

public class DispatchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type for the header row. getItemViewType returns it only for position 0.
     */
    private static final int ITEM_TYPE_TOP = 0;
    private static final int ITEM_TYPE_ITEM = 1;
    /**
     * May be null, and the header row is still shown in that case.
     */
    private List<DispatchBean> mDataset;
    private BaseActivity mActivity;
    private RecyclerItemClickedListener OnItemClickedListener;

    public DispatchAdapter(BaseActivity activity, List<DispatchBean> items) {
        mActivity = activity;
        mDataset = items;
    }

    public void setOnItemClickedListener(RecyclerItemClickedListener listener) {
        this.OnItemClickedListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only the two known view types produce a holder, and getItemViewType returns no other
        // value.
        RecyclerView.ViewHolder holder = null;
        switch (viewType){
            case ITEM_TYPE_TOP:
                holder = new DispatchTopHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_list_item_home_top, parent, false));
                break;
            case ITEM_TYPE_ITEM:
                holder = new DispatchItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_list_item_home_dispatch, parent, false));
                break;
        }
        return holder;
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The holder's view type was fixed at creation from getItemViewType, so the casts below
        // match the holder's actual class.
        switch (holder.getItemViewType()) {
            case ITEM_TYPE_TOP:
                ((DispatchTopHolder) holder).bindData(getItemCount());
                break;
            case ITEM_TYPE_ITEM:
                // Skips the header row. For example, adapter position 3 binds mDataset.get(2).
                int loc = position - 1;
                DispatchItemHolder csHolder = (DispatchItemHolder) holder;
                csHolder.bindData(mDataset.get(loc));
                break;
        }
    }

    @Override
    public int getItemCount() {
        // One extra row for the header. Five beans give 6 rows, and a null list gives 1 row, the
        // header alone.
        return mDataset == null ? 1 : mDataset.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return ITEM_TYPE_TOP;
        } else {
            return ITEM_TYPE_ITEM;
        }
    }

    public class DispatchTopHolder extends RecyclerView.ViewHolder {

        private View mLayoutNotify;
        private View mLayoutNodata;
        private ImageView mImgBanner;
        private TextView mTxtBalance;
        private TextView mTxtBalanceAvailable;
        List<MdBanner> listBanners;
        private ConvenientBanner convenientBanner;

        public DispatchTopHolder(View view) {
            super(view);
            mImgBanner = view.findViewById(R.id.mImgBanner);
            mTxtBalance = view.findViewById(R.id.mTxtBalance);
            mTxtBalanceAvailable = view.findViewById(R.id.mTxtBalanceAvailable);
            mLayoutNodata = view.findViewById(R.id.mLayoutNodata);
            mLayoutNotify = view.findViewById(R.id.mLayoutNotify);
            convenientBanner = view.findViewById(R.id.convenientBanner);


            View layoutCharge = view.findViewById(R.id.mLayoutCharge);
            layoutCharge.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the charge screen through MainBusiActivity.Jump, passing the fragment
                    // class and a title.
                    MainBusiActivity.Jump(mActivity, BeansChargeFragment.class, "喵豆充值", null);
                }
            });

            mLayoutNotify.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Sends the user to the system notification settings.
                    NotificationUtils.goSetting(mActivity);
                }
            });
        }

        public void bindData(int count) {
            // A count of 1 or less means only the header exists, so the no-data layout is shown.
            mLayoutNodata.setVisibility(count <= 1 ? View.VISIBLE : View.GONE);
            // The prompt is visible only while notifications are disabled. It is rechecked on each
            // bind, so it updates when the header is bound again.
            mLayoutNotify.setVisibility(NotificationUtils.isEnable(mActivity) ? View.GONE : View.VISIBLE);

            // Each bind issues a new balance request. Whenever the callback runs, it writes into
            // this holder's views.
            ChargeModel.balance(mActivity, new ModelCallback<SystemModel>() {
                @Override
                public void call(SystemModel model, String errCode, String errText) {
                    // On success, the balance is the model's data and the available figure is the
                    // callback's text argument. On a null model only the available figure is set
                    // to "0", and mTxtBalance keeps its earlier text.
                    if (model != null) {
                        mTxtBalance.setText(model.getData());
                        mTxtBalanceAvailable.setText(errText);
                    } else {
                        mTxtBalanceAvailable.setText("0");
                    }
                }
            });


            // The banners arrive as a JSON string in the model's data, and Gson parses it into
            // MdBanner objects.
            SystemModel.getBanners(mActivity, new ModelCallback<SystemModel>() {
                @Override
                public void call(SystemModel model, String errCode, String errText) {
                    if (null != model) {
                        if (!TextUtils.isEmpty(model.getData())) {
                            // The field is replaced together with the pages. Banner clicks read it
                            // at click time and index into it by page position.
                            List<MdBanner> banners = GsonUtils.fromJson(model.getData(), new TypeToken<List<MdBanner>>() {
                            });
                            // With a null or empty banner list, the carousel pages and the field
                            // are left as they were.
                            if (banners != null && banners.size() > 0) {
                                listBanners = banners;
                                convenientBanner.setPages(new CBViewHolderCreator() {
                                    @Override
                                    public Holder createHolder(View view) {
                                        return new BannerView(view);
                                    }

                                    @Override
                                    public int getLayoutId() {
                                        return R.layout.cpn_banner;
                                    }
                                }, listBanners).setOnItemClickListener(new OnItemClickListener() {
                                    @Override
                                    public void onItemClick(int position) {
                                        // The position is the page index, which lines up with
                                        // listBanners because both were set from the same list.
                                        clickBanner(listBanners.get(position));

                                    }
                                });
                            }
                        }
                    }
                }
            });
        }

        /**
         * Page holder for the carousel: it finds its ImageView in the cpn_banner layout and loads
         * each banner's image into it.
         */
        private class BannerView extends Holder<MdBanner> {

            ImageView imageView;

            public BannerView(View view) {
                super(view);
            }

            @Override
            protected void initView(View view) {
                imageView = view.findViewById(R.id.imageView);
            }

            @Override
            public void updateUI(MdBanner data) {
                // Glide uses the application context here, so loads are not tied to the activity's
                // lifecycle.
                Glide.with(mActivity.getApplicationContext()).load(data.getImage()).into(imageView);
            }
        }
    }

    /**
     * Only banners of type 2 lead anywhere, and other types are ignored. Any exception, such as an
     * unknown class name, is caught and printed, so a bad banner tap does nothing.
     */
    private void clickBanner(MdBanner data) {
        try {
            if (data.getType() == 2) {
                // The target is a class name resolved by reflection. A name that cannot be
                // resolved throws and lands in the catch below.
                Class cls = Class.forName(data.getTarget());
                if (cls == null) return;
                Intent intent = new Intent();
                JsonObject payload = data.getParams();

                if (payload != null) {
                    for (Map.Entry<String, JsonElement> entry : payload.entrySet()) {
                        // Each param becomes a string extra: the JSON text of the value with every
                        // double quote removed. For example, "id": "42" gives the extra "42", and
                        // a number 7 gives "7".
                        intent.putExtra(entry.getKey(), entry.getValue().toString().replaceAll("\"", ""));
                    }
                }

                // A "CLASS" extra, if present, holds a class name. It is replaced under the same
                // key by the resolved Class object, and a name that cannot be resolved aborts the
                // jump through the catch.
                String extOrderCls = intent.getStringExtra("CLASS");
                if (!C.isEmpty(extOrderCls)) {
                    intent.putExtra("CLASS", Class.forName(extOrderCls));
                }

                BaseActivity.Jump(mActivity, cls, intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public class DispatchItemHolder extends RecyclerView.ViewHolder {

        private TextView mTxtTips;
        private TextView mTxtDispatchName;
        private TextView mTxtDispatchTime;
        private TextView mTxtDispatchStatus;
        private LabelsView lv_tags;
        private LinearLayout ll_tag;
        private TextView mTxtDispatchRegion;
        private TextView mTxtDispatchCommunity;
        private TextView mTxtDispatchSquare;
        private TextView mTxtDispatchType;
        private TextView mTxtDispatchPrice;
        private TextView mTxtDispatchPriceOriginal;
        private ImageView img_no_avalid;
        /**
         * Holds the same view that the base class stores in its own itemView field.
         */
        private View itemView;
        private TextView tv_price_head;

        public DispatchItemHolder(View view) {
            super(view);
            itemView = view;
            mTxtTips = view.findViewById(R.id.mTxtTips);
            mTxtDispatchName = view.findViewById(R.id.mTxtDispatchName);
            mTxtDispatchTime = view.findViewById(R.id.mTxtDispatchTime);
            mTxtDispatchStatus = view.findViewById(R.id.mTxtDispatchStatus);

            lv_tags = view.findViewById(R.id.lv_tags);
            ll_tag = view.findViewById(R.id.ll_tag);
            mTxtDispatchRegion = view.findViewById(R.id.mTxtDispatchRegion);
            mTxtDispatchCommunity = view.findViewById(R.id.mTxtDispatchCommunity);
            mTxtDispatchSquare = view.findViewById(R.id.mTxtDispatchSquare);
            mTxtDispatchType = view.findViewById(R.id.mTxtDispatchType);
            mTxtDispatchPrice = view.findViewById(R.id.mTxtDispatchPrice);
            mTxtDispatchPriceOriginal = view.findViewById(R.id.mTxtDispatchPriceOriginal);

            img_no_avalid = view.findViewById(R.id.img_no_avalid);
            // The original-price view is visible for every row. Its text is empty when no
            // original price is present.
            mTxtDispatchPriceOriginal.setVisibility(View.VISIBLE);
            tv_price_head = view.findViewById(R.id.tv_price_head);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (OnItemClickedListener != null) {
                        // Subtracts the header so the listener gets a list index. For example,
                        // tapping the first dispatch row passes 0.
                        OnItemClickedListener.onRecyclerItemClicked(view, v.getId(), getLayoutPosition() - 1);
                    }
                }
            });
        }

        public void bindData(DispatchBean bean) {

            // In the full state, every text uses the hint color and the "not available" image is
            // shown. The else branch restores every color, so a reused holder keeps nothing from
            // the other state.
            if (bean.isFull()) {
                img_no_avalid.setVisibility(View.VISIBLE);
                // The status view is hidden in the full state, although its text and color are
                // still set.
                mTxtDispatchStatus.setVisibility(View.GONE);

                mTxtDispatchStatus.setText("已抢满");
                mTxtTips.setBackgroundResource(R.color.colorHint);

                int color = ContextCompat.getColor(mActivity, R.color.colorHint);
                mTxtDispatchName.setTextColor(color);
                mTxtDispatchTime.setTextColor(color);
                mTxtDispatchRegion.setTextColor(color);
                mTxtDispatchCommunity.setTextColor(color);
                mTxtDispatchSquare.setTextColor(color);
                mTxtDispatchType.setTextColor(color);
                mTxtDispatchPriceOriginal.setTextColor(color);
                mTxtDispatchPrice.setTextColor(color);
                mTxtDispatchStatus.setTextColor(color);
                tv_price_head.setTextColor(color);

            } else {
                img_no_avalid.setVisibility(View.GONE);
                mTxtDispatchStatus.setVisibility(View.VISIBLE);

                mTxtDispatchStatus.setText("可抢单");
                mTxtTips.setBackgroundResource(R.color.colorAccent);

                mTxtDispatchName.setTextColor(ContextCompat.getColor(mActivity, R.color.color_black_333333));
                mTxtDispatchTime.setTextColor(ContextCompat.getColor(mActivity, R.color.color_grey_999999));
                mTxtDispatchRegion.setTextColor(ContextCompat.getColor(mActivity, R.color.color_black_ff666666));
                mTxtDispatchCommunity.setTextColor(ContextCompat.getColor(mActivity, R.color.color_black_ff666666));
                mTxtDispatchSquare.setTextColor(ContextCompat.getColor(mActivity, R.color.color_black_ff666666));
                mTxtDispatchType.setTextColor(ContextCompat.getColor(mActivity, R.color.color_black_ff666666));
                mTxtDispatchPriceOriginal.setTextColor(ContextCompat.getColor(mActivity, R.color.colorOrange));
                mTxtDispatchPrice.setTextColor(ContextCompat.getColor(mActivity, R.color.colorOrange));
                mTxtDispatchStatus.setTextColor(ContextCompat.getColor(mActivity, R.color.colorAccent));
                tv_price_head.setTextColor(ContextCompat.getColor(mActivity, R.color.color_black_ff666666));

            }

            //标签
            if (bean.getDemand().getTags() != null && bean.getDemand().getTags().length > 0) {
                String[] strings = bean.getDemand().getTags();
                // Clears the previous row's labels before setting the new ones, because holders
                // are reused.
                lv_tags.removeAllViews();
                ArrayList<String> label = new ArrayList<String>();
                for (String tags : strings) {
                    label.add(tags);
                }
                lv_tags.setLabels(label);
                // The tag text color and background follow the full state, just like the other
                // texts.
                int color = ContextCompat.getColor(mActivity, bean.isFull() ? R.color.colorHint : R.color.green_4DC0A4);
                lv_tags.setLabelTextColor(color);
                lv_tags.setLabelBackgroundResource(bean.isFull() ? R.drawable.rbg_gray99_border_none : R.drawable.rbg_green_border_none);

                ll_tag.setVisibility(View.VISIBLE);
            } else {
                // With no tags the whole tag row is hidden, and any labels left in lv_tags stay
                // out of sight.
                ll_tag.setVisibility(View.GONE);
            }

            // An empty name, time, price or original price shows as empty text. Region, community,
            // area and type instead fall back to "未填写".
            if (!TextUtils.isEmpty(bean.getDemand().getCatText())) {
                mTxtDispatchName.setText(bean.getDemand().getCatText());
            } else {
                mTxtDispatchName.setText("");
            }

            if (!TextUtils.isEmpty(bean.getDemand().getCreateTime())) {
                mTxtDispatchTime.setText(bean.getDemand().getCreateTime());
            } else {
                mTxtDispatchTime.setText("");
            }

            if (!TextUtils.isEmpty(bean.getDemand().getLocationName())) {
                mTxtDispatchRegion.setText("地区:" + bean.getDemand().getLocationName());
            } else {
                mTxtDispatchRegion.setText("地区:未填写");
            }

            if (!TextUtils.isEmpty(bean.getDemand().getCommunity())) {
                mTxtDispatchCommunity.setText("小区:" + bean.getDemand().getCommunity());
            } else {
                mTxtDispatchCommunity.setText("小区:未填写");
            }

            if (!TextUtils.isEmpty(bean.getDemand().getSquare())) {
                // For example, square "90" shows as "面积:90㎡".
                mTxtDispatchSquare.setText("面积:" + bean.getDemand().getSquare() + "㎡");
            } else {
                mTxtDispatchSquare.setText("面积:未填写");
            }

            if (!TextUtils.isEmpty(bean.getDemand().getModeText())) {
                mTxtDispatchType.setText("装修类型:" + bean.getDemand().getModeText());
            } else {
                mTxtDispatchType.setText("装修类型:未填写");
            }

            if (!TextUtils.isEmpty(bean.getDemand().getPrice())) {
                mTxtDispatchPrice.setText(bean.getDemand().getPrice());
            } else {
                mTxtDispatchPrice.setText("");
            }
            if (!TextUtils.isEmpty(bean.getDemand().getOriginPrice())) {
                // For example, origin price "100" shows as "原价100喵豆", struck through by adding the
                // strike-through flag to the view's paint.
                mTxtDispatchPriceOriginal.setText("原价" + bean.getDemand().getOriginPrice() + "喵豆");
                mTxtDispatchPriceOriginal.getPaint().setFlags(mTxtDispatchPriceOriginal.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                mTxtDispatchPriceOriginal.setText("");
            }

        }
    }
}
