/*
 * Shows the demand details of one dispatched order. onActivityCreated takes the order id from the
 * host activity's getData. If that id is empty, it alerts the user and closes the screen.
 * Otherwise requestOrderDetail posts the id, parses the "order" value into a DispatchOrderBean and
 * passes it to setupData, which fills the text views. The mobile and WeChat rows are shown only
 * when their values are non-empty. Tapping the mobile number opens a tel: link through
 * JsActionService.
 */
package net.melvelin.zkb.activity.fragments.mer;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

import net.melvelin.zkb.R;
import net.melvelin.zkb.activity.base.BaseFragment;
import net.melvelin.zkb.component.DispatchOrderBean;
import net.melvelin.zkb.component.DispatchOrderStageBean;
import net.melvelin.coproject.utils.GsonUtils;
import net.melvelin.coproject.utils.https.OkHttpApiCallback;
import net.melvelin.zkb.utils.https.OkHttpApiManager;
import net.melvelin.coproject.utils.https.OkHttpApiResponse;
import net.melvelin.zkb.utils.jsaction.JsActionBean;
import net.melvelin.zkb.utils.jsaction.JsActionService;

public class MerOrderDetailFragment extends BaseFragment {

    /**
     * Each view is bound once in onCreateView and written only by setupData, after the detail
     * request succeeds.
     */
    private TextView mTxtDispatchName;
    private TextView mTxtDispatchTime;
    private TextView mTxtDispatchStatus;
    private TextView mTxtRegions;
    private TextView mTxtCommunity;
    private TextView mTxtSquare;
    private TextView mTxtRooms;
    private TextView mTxtType;
    private TextView mTxtStyle;
    private TextView mTxtBudget;
    private TextView mTxtMesureTime;
    private TextView mTxtWorkTime;
    private TextView mTxtRemark;
    private TextView mTxtCustomerName;
    private TextView mTxtCustomerMobile;
    private TextView mTxtCustomerWechat;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_mer_order_detail, container, false);

        mTxtDispatchName = (TextView) root.findViewById(R.id.mTxtDispatchName);
        mTxtDispatchTime = (TextView) root.findViewById(R.id.mTxtDispatchTime);
        mTxtDispatchStatus = (TextView) root.findViewById(R.id.mTxtDispatchStatus);
        mTxtRegions = (TextView) root.findViewById(R.id.mTxtRegions);
        mTxtCommunity = (TextView) root.findViewById(R.id.mTxtCommunity);
        mTxtSquare = (TextView) root.findViewById(R.id.mTxtSquare);
        mTxtRooms = (TextView) root.findViewById(R.id.mTxtRooms);
        mTxtType = (TextView) root.findViewById(R.id.mTxtType);
        mTxtStyle = (TextView) root.findViewById(R.id.mTxtStyle);
        mTxtBudget = (TextView) root.findViewById(R.id.mTxtBudget);
        mTxtMesureTime = (TextView) root.findViewById(R.id.mTxtMesureTime);
        mTxtWorkTime = (TextView) root.findViewById(R.id.mTxtWorkTime);
        mTxtRemark = (TextView) root.findViewById(R.id.mTxtRemark);
        mTxtCustomerName = (TextView) root.findViewById(R.id.mTxtCustomerName);
        mTxtCustomerMobile = (TextView) root.findViewById(R.id.mTxtCustomerMobile);
        mTxtCustomerWechat = (TextView) root.findViewById(R.id.mTxtCustomerWechat);

        return root;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The order id comes from the host activity; when it is null or empty, no request is made
        // and the activity is finished after 400 ms.
        if (TextUtils.isEmpty(getBaseActivity().getData())) {
            getBaseActivity().alertMessage("无法获取订单详情");
            getBaseActivity().delayFinish(400L);
        } else {
            requestOrderDetail();
        }
    }

    /**
     * A null item leaves every view as inflated; all fields except the stage ones come from
     * item.getDemand().
     */
    private void setupData(DispatchOrderBean item) {
        if (item != null) {
            mTxtDispatchName.setText(item.getDemand().getCatText());
            // The last stage is treated as the current one. With 3 stages, index 2 supplies both
            // time and status. Null or empty stages leave these two views unchanged.
            if (item.getStages() != null && item.getStages().size() > 0) {
                DispatchOrderStageBean stage = item.getStages().get(item.getStages().size() - 1);
                mTxtDispatchTime.setText(stage.getTime());
                mTxtDispatchStatus.setText(stage.getStatusText());
            }
            mTxtRegions.setText(item.getDemand().getLocationName());
            mTxtCommunity.setText(item.getDemand().getCommunity());
            // The area gets a square-metre unit appended; for example, a square value of 90 is
            // shown as "90㎡".
            mTxtSquare.setText(item.getDemand().getSquare() + "㎡");
            mTxtRooms.setText(item.getDemand().getRoomText());
            mTxtType.setText(item.getDemand().getModeText());
            mTxtStyle.setText(item.getDemand().getStyleText());
            mTxtBudget.setText(item.getDemand().getBudget());
            mTxtMesureTime.setText(item.getDemand().getReserveTimeText());
            mTxtWorkTime.setText(item.getDemand().getProjectTimeText());
            mTxtRemark.setText(item.getDemand().getNote());
            mTxtCustomerName.setText(item.getDemand().getCustomerName());

            // The container row is not a field, so it is looked up through getView(); it is made
            // visible only when a phone number is present.
            if (!TextUtils.isEmpty(item.getDemand().getPhoneNum())) {
                getView().findViewById(R.id.mLayoutCustomerMobile).setVisibility(View.VISIBLE);
                mTxtCustomerMobile.setText(item.getDemand().getPhoneNum());
                mTxtCustomerMobile.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Map<String, String> data = new HashMap<String, String>();
                        // Builds {"url":"tel:<number>"} as JSON and runs it as an "openLink"
                        // action, so tapping 12345 opens "tel:12345". The number is read again
                        // from item at tap time.
                        data.put("url", "tel:" + item.getDemand().getPhoneNum());
                        new JsActionService(getBaseActivity()).action(new JsActionBean("openLink", null, GsonUtils.toJson(data)));
                    }
                });
            }

            // The WeChat row is revealed and filled only when the demand has a non-empty WeChat
            // value.
            if (!TextUtils.isEmpty(item.getDemand().getWechat())) {
                getView().findViewById(R.id.mLayoutCustomerWechat).setVisibility(View.VISIBLE);
                mTxtCustomerWechat.setText(item.getDemand().getWechat());
                mTxtCustomerWechat.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
            }
        }
    }

    private void requestOrderDetail() {
        // Initial capacity 1, since only order_id is sent.
        Map<String, String> paramMap = new HashMap<>(1);
        paramMap.put("order_id", getBaseActivity().getData());
        OkHttpApiManager.postRequest(getBaseActivity(), "/order/detail/demand/", paramMap, new OkHttpApiCallback() {
            @Override
            public void call(OkHttpApiResponse apiResponse) {
                // Status "1" (compared case-insensitively) means success; other statuses show the
                // error code and message.
                if ("1".equalsIgnoreCase(apiResponse.getStatus())) {
                    // The order is re-serialized and parsed so the untyped data value becomes a
                    // DispatchOrderBean.
                    String orderJson = GsonUtils.toJson(apiResponse.getData().get("order"));
                    setupData(GsonUtils.fromJson(orderJson, new TypeToken<DispatchOrderBean>() {}));
                } else {
                    getBaseActivity().alertNetworkError(apiResponse.getErrorCode(), apiResponse.getErrorMsg());
                }
            }
        });
    }
}
