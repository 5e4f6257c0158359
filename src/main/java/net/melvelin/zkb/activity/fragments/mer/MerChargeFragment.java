/*
 * Lets the user pick one charge item from a server-provided list and pay for it.
 * requestChargeConfig fills mListItems and preselects the first item, and grid clicks move the
 * selection. The confirm button opens a dialog whose positive action runs requestBuy, which
 * creates an order; requestPay then fetches payment parameters for that order and hands them to
 * TencentUtil.WXPay. The payment result arrives later by broadcast in onWxPayed. mSelected is the
 * shared state that the button text, the dialog and requestBuy all read, so it must be set before
 * the button is used.
 */
package net.melvelin.zkb.activity.fragments.mer;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.melvelin.zkb.R;
import net.melvelin.zkb.activity.base.BaseFragment;
import net.melvelin.zkb.component.ChargeItemBean;
import net.melvelin.zkb.component.ChargeItemGridAdapter;
import net.melvelin.zkb.component.grid.NaGridView;
import net.melvelin.zkb.component.listener.GridItemClickedListener;
import net.melvelin.coproject.utils.GsonUtils;
import net.melvelin.zkb.utils.ReceiverUtils;
import net.melvelin.zkb.utils.TencentUtil;
import net.melvelin.coproject.utils.https.OkHttpApiCallback;
import net.melvelin.zkb.utils.https.OkHttpApiManager;
import net.melvelin.coproject.utils.https.OkHttpApiResponse;

public class MerChargeFragment extends BaseFragment
        implements GridItemClickedListener {

    /**
     * Bound once in onCreateView and used afterwards by the network callbacks and by
     * setupSelected.
     */
    NaGridView mGridItems;
    Button mBtnConfirm;
    TextView mTxtNote;
    LinearLayout mLayoutNote;

    ChargeItemGridAdapter mAdapterItems;
    /**
     * The adapter is built on this same list object, so checked flags changed here appear after
     * notifyDataSetChanged without rebuilding the adapter.
     */
    List<ChargeItemBean> mListItems = new ArrayList<>();
    /**
     * Stays null until a load returns at least one item or a grid item is clicked.
     */
    ChargeItemBean mSelected = null;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_mer_charge, container, false);

        mGridItems = (NaGridView) root.findViewById(R.id.mGridItems);
        mBtnConfirm = (Button) root.findViewById(R.id.mBtnConfirm);
        mLayoutNote = (LinearLayout) root.findViewById(R.id.mLayoutNote);
        mTxtNote = (TextView) root.findViewById(R.id.mTxtNote);

        return root;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The sender names the handler ("onWxPayed") in the broadcast. It is unregistered in
        // onDestroy.
        ReceiverUtils.registReceiver(getBaseActivity(), this, "RECEIVER_WX_PAY");

        requestChargeConfig();
        setupListener();
    }

    @Override
    public void onDestroy() {
        ReceiverUtils.unRegistReceiver(getBaseActivity(), this, "RECEIVER_WX_PAY");
        super.onDestroy();
    }

    @Override
    public void onGridItemClicked(BaseAdapter adapter, int gridId, int index) {
        // Checks the clicked index and unchecks every other item, so one item is checked. For
        // example, index 2 of 4 checks item 2, unchecks items 0, 1 and 3, and makes item 2
        // mSelected. An index outside the list unchecks all items and leaves mSelected unchanged.
        for (int i = 0; i< mListItems.size(); i++) {
            if (i == index) {
                mListItems.get(i).setChecked(true);
                mSelected = mListItems.get(i);
                setupSelected();
            } else {
                mListItems.get(i).setChecked(false);
            }
        }
        // One redraw after all flags have changed, rather than one per item.
        mAdapterItems.notifyDataSetChanged();
    }

    private void setupListener() {
        mBtnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The price is read at click time, so the dialog shows the current selection; the
                // negative button gets no listener and only closes the dialog.
                getBaseActivity().alertConfirm("确认支付" + mSelected.getPrice() + "元?", null, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requestBuy();
                    }
                });
            }
        });
    }

    /**
     * Makes the note and the confirm button visible and puts the selected price on the button;
     * this runs on every selection change.
     */
    private void setupSelected() {
        mLayoutNote.setVisibility(View.VISIBLE);
        mBtnConfirm.setVisibility(View.VISIBLE);
        mBtnConfirm.setText("支付 ¥" + mSelected.getPrice());
    }

    private void requestChargeConfig() {
        OkHttpApiManager.postRequest(getBaseActivity(), "/wallet/coin/list/", null, new OkHttpApiCallback() {
            @Override
            public void call(OkHttpApiResponse apiResponse) {
                // Status "1" (compared case-insensitively) means success; anything else shows the
                // server's error code and message.
                if ("1".equalsIgnoreCase(apiResponse.getStatus())) {
                    mTxtNote.setText(apiResponse.getData().get("chargeTip").toString());

                    // The untyped items value is serialized back to JSON and parsed as a typed
                    // list, then appended to whatever mListItems already holds.
                    mListItems.addAll(GsonUtils.fromJson(GsonUtils.toJson(apiResponse.getData().get("items")), new TypeToken<List<ChargeItemBean>>(){}));
                    // With an empty list no item is selected and no adapter is set, so the grid
                    // stays empty and this code does not reveal the button or note.
                    if (mListItems.size() > 0) {
                        mListItems.get(0).setChecked(true);
                        mSelected = mListItems.get(0);
                        setupSelected();

                        mAdapterItems = new ChargeItemGridAdapter(getBaseActivity(), mListItems);
                        mAdapterItems.setOnImageGridClickedListener(MerChargeFragment.this);
                        mGridItems.setAdapter(mAdapterItems);
                    }
                } else {
                    getBaseActivity().alertNetworkError(apiResponse.getErrorCode(), apiResponse.getErrorMsg());
                }
            }
        });
    }

    /**
     * The order is created for mSelected's item id, and the orderId in the response is passed
     * straight to requestPay.
     */
    private void requestBuy() {
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("item_id", mSelected.getItemId());
        OkHttpApiManager.postRequest(getBaseActivity(), "/order/create/coin/", paramMap, new OkHttpApiCallback() {
            @Override
            public void call(OkHttpApiResponse apiResponse) {
                if ("1".equalsIgnoreCase(apiResponse.getStatus())) {
                    requestPay(apiResponse.getData().get("orderId").toString());
                } else {
                    getBaseActivity().alertNetworkError(apiResponse.getErrorCode(), apiResponse.getErrorMsg());
                }
            }
        });
    }

    /**
     * The server's "info" object is re-serialized and parsed as a string map, which becomes the
     * parameter set given to TencentUtil.WXPay.
     */
    private void requestPay(String orderId) {
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("order_id", orderId);
        OkHttpApiManager.postRequest(getBaseActivity(), "/order/pay/wechat/", paramMap, new OkHttpApiCallback() {
            @Override
            public void call(OkHttpApiResponse apiResponse) {
                if ("1".equalsIgnoreCase(apiResponse.getStatus())) {
                    String info = GsonUtils.toJson(apiResponse.getData().get("info"));
                    TencentUtil.WXPay(getBaseActivity(), GsonUtils.fromJson(info, new TypeToken<Map<String, String>>(){}));
                } else {
                    getBaseActivity().alertNetworkError(apiResponse.getErrorCode(), apiResponse.getErrorMsg());
                }
            }
        });
    }

    /**
     * Only errorCode "0" counts as success: it broadcasts RECEIVER_COIN_UPDATED to the
     * onCoinUpdated handlers with null data and shows a message. Any other code is ignored.
     */
    public void onWxPayed(String errorCode) {
        if ("0".equals(errorCode)) {
            ReceiverUtils.sendBroadcast(getBaseActivity(), "RECEIVER_COIN_UPDATED", "onCoinUpdated", null);
            getBaseActivity().alertMessage("支付成功");
        }
    }
}
