/*
 * Shows one dispatch order's detail. Once the host activity exists, it checks the host's ID,
 * requests the order through DispatchOrderModel.detail, and on success wires click listeners and
 * fills the views from the returned DispatchOrderBean. Views come from two sources: onCreateView
 * looks most of them up by hand, and ButterKnife.bind fills the annotated fields; onDestroyView
 * releases that binding. Room photos load with Glide into three fixed thumbnails, and tapping one,
 * or the "more" text, opens a ScaleImageView gallery of every URL. The contact button either dials
 * the customer through a JsActionService "openLink" action or opens an IM chat, depending on the
 * demand's IM flag.
 */
package net.melvelin.zkb.activity.fragments.order;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.donkingliang.labels.LabelsView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.melvelin.baselibrary.utils.C;
import net.melvelin.baselibrary.utils.FileDownLoader;
import net.melvelin.baselibrary.widget.ScaleImageView;
import net.melvelin.coproject.component.base.ModelCallback;
import net.melvelin.coproject.utils.GsonUtils;
import net.melvelin.coproject.utils.jsaction.JsActionBean;
import net.melvelin.coproject.utils.jsaction.JsActionService;
import net.melvelin.zkb.R;
import net.melvelin.zkb.activity.ChatSettingsActivity;
import net.melvelin.zkb.activity.MainBusiActivity;
import net.melvelin.zkb.activity.base.BaseFragment;
import net.melvelin.zkb.component.DispatchOrderBean;
import net.melvelin.zkb.component.DispatchOrderStageBean;
import net.melvelin.zkb.component.model.DispatchOrderModel;
import net.melvelin.zkb.component.nim.NimManage;

public class OrderDetailFragment extends BaseFragment {

    private TextView mTxtDispatchName;
    private TextView mTxtDispatchTime;
    private ImageView mImgDispatchStatus;
    private TextView mTxtRegions;
    private TextView mTxtCommunity;
    private TextView mTxtSquare;
    private TextView mTxtRooms;
    private TextView mTxtType;
    private TextView mTxtStyle;
    private TextView mTxtBudget;
    private TextView mTxtMesureTime;
    private TextView mTxtWorkTime;
    private View mLayoutRemark;
    private TextView mTxtRemark;
    @BindView(R.id.tv_contract_name)
    TextView tv_contract_name;
    private LinearLayout mLayoutCustomerMobile;
    private TextView mTxtCustomerMobile;
    private LinearLayout mLayoutCustomerWechat;
    private TextView mTxtCustomerWechat;
    private Button mBtnContract;

    /**
     * Set by ButterKnife.bind in onCreateView. onDestroyView calls unbind, which nulls every
     * annotated field, so no code may touch those fields after the view is destroyed.
     */
    Unbinder unbinder;
    @BindView(R.id.img_first)
    ImageView imgFirst;
    @BindView(R.id.img_second)
    ImageView imgSecond;
    @BindView(R.id.img_third)
    ImageView imgThird;
    @BindView(R.id.ll_attach)
    ConstraintLayout llAttach;
    @BindView(R.id.tv_more)
    TextView tvMore;
    @BindView(R.id.lv_tags)
    LabelsView lv_tags;
    @BindView(R.id.ll_tag)
    LinearLayout ll_tag;
    @BindView(R.id.tv_price)
    TextView tv_price;
    @BindView(R.id.ll_contract)
    LinearLayout ll_contract;
    @BindView(R.id.ll_phone)
    LinearLayout ll_phone;
    @BindView(R.id.ll_wechat)
    LinearLayout ll_wechat;
    @BindView(R.id.tv_status)
    TextView tv_status;
    @BindView(R.id.tv_complaint)
    TextView tv_complaint;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With attachToRoot false the layout is only inflated, and the returned view is attached
        // by the fragment machinery.
        View view = inflater.inflate(R.layout.fragment_mer_order_detail, container, false);
        mTxtDispatchName =  view.findViewById(R.id.mTxtDispatchName);
        mTxtDispatchTime =  view.findViewById(R.id.mTxtDispatchTime);
        mImgDispatchStatus =  view.findViewById(R.id.mImgDispatchStatus);
        mTxtRegions =  view.findViewById(R.id.mTxtRegions);
        mTxtCommunity =  view.findViewById(R.id.mTxtCommunity);
        mTxtSquare =  view.findViewById(R.id.mTxtSquare);
        mTxtRooms =  view.findViewById(R.id.mTxtRooms);
        mTxtType =  view.findViewById(R.id.mTxtType);
        mTxtStyle =  view.findViewById(R.id.mTxtStyle);
        mTxtBudget =  view.findViewById(R.id.mTxtBudget);
        mTxtMesureTime =  view.findViewById(R.id.mTxtMesureTime);
        mTxtWorkTime =  view.findViewById(R.id.mTxtWorkTime);
        mLayoutRemark =  view.findViewById(R.id.mLayoutRemark);
        mTxtRemark =  view.findViewById(R.id.mTxtRemark);
        tv_contract_name = view.findViewById(R.id.mTxtCustomerName);
        mLayoutCustomerMobile =  view.findViewById(R.id.mLayoutCustomerMobile);
        mTxtCustomerMobile =  view.findViewById(R.id.mTxtCustomerMobile);
        mLayoutCustomerWechat =  view.findViewById(R.id.mLayoutCustomerWechat);
        mTxtCustomerWechat =  view.findViewById(R.id.mTxtCustomerWechat);
        mBtnContract =  view.findViewById(R.id.mBtnContract);
        // Binding runs after the manual lookups. tv_contract_name is both looked up above and
        // annotated, so the view bound from R.id.tv_contract_name is the one it ends up holding.
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // With no order ID nothing can be requested. The user sees a message, the activity
        // finishes after 400 ms, and the return keeps requestOrderDetail from running with an
        // empty ID.
        if (TextUtils.isEmpty(getBaseActivity().getID())) {
            getBaseActivity().alertMessage("无法获取订单详情");
            getBaseActivity().delayFinish(400L);
            return;
        }
        requestOrderDetail();
    }

    /**
     * A null bean, or one without its demand, leaves every view as laid out. Most fields are read
     * through getDemand().
     */
    private void setupData(DispatchOrderBean data) {
        if (data != null && data.getDemand() != null) {
            mTxtDispatchName.setText(data.getDemand().getCatText());
            // The last stage in the list supplies the shown time and status text; with three
            // stages, index 2 is used. A null or empty list leaves both views as they were.
            if (data.getStages() != null && data.getStages().size() > 0) {
                DispatchOrderStageBean stage = data.getStages().get(data.getStages().size() - 1);
                mTxtDispatchTime.setText(stage.getTime());
                tv_status.setText(stage.getStatusText());
            }
            mTxtRegions.setText(data.getDemand().getLocationName());
            mTxtCommunity.setText(data.getDemand().getCommunity());
            // The unit is appended to the raw value, so a square of 90 shows as "90㎡".
            mTxtSquare.setText(data.getDemand().getSquare() + "㎡");
            mTxtRooms.setText(data.getDemand().getRoomText());
            mTxtType.setText(data.getDemand().getModeText());
            mTxtStyle.setText(data.getDemand().getStyleText());
            mTxtBudget.setText(data.getDemand().getBudget());
            mTxtMesureTime.setText(data.getDemand().getReserveTimeText());
            mTxtWorkTime.setText(data.getDemand().getProjectTimeText());
            tv_contract_name.setText(data.getDemand().getCustomerName());
            mTxtCustomerMobile.setText(data.getDemand().getPhoneNum());
            mTxtCustomerWechat.setText(data.getDemand().getWechat());
            // The price is read from getOrder() rather than the demand, with the unit appended; an
            // actual fee of 30 shows as "30喵豆".
            tv_price.setText(data.getOrder().getActualFee() + "喵豆");
            mBtnContract.setText(data.getButtonText());
            // When contact goes through IM, the phone and WeChat rows are hidden. This matches the
            // contact button, which then opens a chat instead of dialling.
            if (data.getDemand().isImCommunicate()) {
                ll_phone.setVisibility(View.GONE);
                ll_wechat.setVisibility(View.GONE);
            } else {
                ll_phone.setVisibility(View.VISIBLE);
                ll_wechat.setVisibility(View.VISIBLE);
            }
            // The note text is set even in the case where its row is then hidden.
            mTxtRemark.setText(data.getDemand().getNote());
            if (!C.isEmpty(data.getDemand().getNote())) {
                mLayoutRemark.setVisibility(View.VISIBLE);
            } else {
                mLayoutRemark.setVisibility(View.GONE);
            }
            // A null or empty tag array hides the whole tag row.
            if (data.getDemand().getTags() != null && data.getDemand().getTags().length > 0) {
                String[] strings = data.getDemand().getTags();
                // Earlier labels are cleared before the array is copied into a list for setLabels.
                lv_tags.removeAllViews();
                List<String> list = new ArrayList<>();
                for (String s : strings){
                    list.add(s);
                }
                lv_tags.setLabels(list);
                ll_tag.setVisibility(View.VISIBLE);
            } else {
                ll_tag.setVisibility(View.GONE);
            }
            // Any non-null image array shows the attachment area. setupImages fills at most the
            // first three thumbnails.
            if (data.getDemand() != null && data.getDemand().getRoomImages() != null) {
                setupImages(data.getDemand().getRoomImages());
                llAttach.setVisibility(View.VISIBLE);
            } else llAttach.setVisibility(View.GONE);
        }
    }

    @SuppressWarnings("ConstantConditions")
    private int getStatusIcon(String status) {
        if ("2".equals(status)) {
            return R.mipmap.ic_dispatch_order_got;
        }
        else if ("3".equals(status)) {
            return R.mipmap.ic_dispatch_order_contacted;
        }
        else if ("4".equals(status)) {
            return -1;
        }
        else if ("5".equals(status)) {
            return -1;
        }
        else if ("6".equals(status)) {
            return R.mipmap.ic_dispatch_order_priced;
        }
        else if ("7".equals(status)) {
            return -1;
        }
        else if ("20".equals(status)) {
            return -1;
        }
        return 0;
    }


    /**
     * For each of the first three URLs, loads the image into its own ImageView, makes it visible
     * and gives it a click handler. Every handler's gallery holds all URLs, including any past the
     * third, and opens at that thumbnail's own position.
     */
    private void setupImages(String[] roomImage) {
        for (int i = 0; i < roomImage.length; i++) {
            final String item = roomImage[i];
            // The case index is the position passed to setUrls, so tapping the second thumbnail
            // opens the gallery on roomImage[1].
            switch (i) {
                case 0:
                    // Loading with the application context ties the Glide request to the app's
                    // lifetime rather than to this activity's.
                    Glide.with(getBaseActivity().getApplicationContext()).load(item).into(imgFirst);
                    imgFirst.setVisibility(View.VISIBLE);
                    imgFirst.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Any exception while building or showing the gallery is printed and
                            // swallowed, which leaves the screen unchanged.
                            try {
                                //实例化图片对应的集合
                                List<String> list = new ArrayList<>();
                                for (String s : roomImage){
                                    list.add(s);
                                }
                                ScaleImageView builder = new ScaleImageView(getActivity(),new FileDownLoader());

                                builder.setUrls(list, 0);
                                builder.create();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    break;
                case 1:
                    Glide.with(getBaseActivity().getApplicationContext()).load(item).into(imgSecond);
                    imgSecond.setVisibility(View.VISIBLE);
                    imgSecond.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                //实例化图片对应的集合
                                List<String> list = new ArrayList<>();
                                for (String s : roomImage){
                                    list.add(s);
                                }
                                ScaleImageView builder = new ScaleImageView(getActivity(),new FileDownLoader());

                                builder.setUrls(list, 1);
                                builder.create();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    break;
                case 2:
                    Glide.with(getBaseActivity().getApplicationContext()).load(item).into(imgThird);
                    imgThird.setVisibility(View.VISIBLE);
                    imgThird.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                //实例化图片对应的集合
                                List<String> list = new ArrayList<>();
                                for (String s : roomImage){
                                    list.add(s);
                                }
                                ScaleImageView builder = new ScaleImageView(getActivity(),new FileDownLoader());

                                builder.setUrls(list, 2);
                                builder.create();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    break;
                // Index 3 or beyond ends the whole method, since return also leaves the loop; the
                // fourth URL and later get no thumbnail.
                default:
                    return;
            }
        }
    }

    /**
     * Each listener captures the bean from one response, so the buttons act on the order as it was
     * when loaded.
     */
    private void setupListener(final DispatchOrderBean data) {
        tvMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The gallery always opens at index 0. A null image array makes the copy loop
                // throw, the catch swallows it, and the tap opens nothing.
                try {
                    String[] roomImage = data.getDemand().getRoomImages();
                    //实例化图片对应的集合
                    List<String> list = new ArrayList<>();
                    for (String s : roomImage){
                        list.add(s);
                    }
                    ScaleImageView builder = new ScaleImageView(getActivity(),new FileDownLoader());

                    builder.setUrls(list, 0);
                    builder.create();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        mBtnContract.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                 // Guards the tap; setupData shows nothing for a bean without a demand, and this
                 // handler likewise does nothing for one.
                 if (data == null || data.getDemand() == null) {
                    return;
                }
                // Without IM, the phone number becomes a tel: URL in a one-entry JSON map, for
                // example {"url":"tel:123"}, and is sent to JsActionService as an "openLink"
                // action whose second argument is null.
                if (!data.getDemand().isImCommunicate()) {
                    Map<String, String> map = new HashMap<>();
                    map.put("url", "tel:" + data.getDemand().getPhoneNum());
                    final JsActionService jsService = new JsActionService(getBaseActivity());
                    final JsActionBean jsAction = new JsActionBean("openLink",
                            null, GsonUtils.toJson(map));
                    jsService.action(jsAction);
                }
                else {
                    // Chat needs a current user manager that reports isUpdated. If the manager is
                    // missing or not updated, the user goes to ChatSettingsActivity instead;
                    // otherwise a peer-to-peer chat starts with getNeteaseUserId.
                    if (getBaseActivity().getNaApplication().getCurrentUserManager() == null) {
                        ChatSettingsActivity.Jump(getBaseActivity());
                    } else if (!getBaseActivity().getNaApplication().getCurrentUserManager().isUpdated()) {
                        ChatSettingsActivity.Jump(getBaseActivity());
                    } else {
                        NimManage.startP2P(data.getDemand().getNeteaseUserId());
                    }
                }
            }
        });
        tv_complaint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the complaint list inside MainBusiActivity, passing this same order ID
                // with the title "投诉中心" and an empty last argument.
                MainBusiActivity.Jump(getBaseActivity(), FragComplaintsList.class
                        , "投诉中心", getBaseActivity().getID(), "");
            }
        });
    }

    /**
     * Listeners are attached before the data is shown. A null result leaves the screen unfilled
     * and reports the error code and message instead.
     */
    private void requestOrderDetail() {
        DispatchOrderModel.detail(getBaseActivity(), getBaseActivity().getID(), new ModelCallback<DispatchOrderBean>() {
            @Override
            public void call(DispatchOrderBean result, String errorCode, String errorMsg) {
                if (result != null) {
                    setupListener(result);
                    setupData(result);
                } else {
                    getBaseActivity().alertNetworkError(errorCode, errorMsg);
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        // Releases the ButterKnife binding made in onCreateView; the annotated fields are null
        // from here on.
        super.onDestroyView();
        unbinder.unbind();
    }
}
