/*
 * Lets the user pick a charge package from a grid and pay for it. Packages come from
 * ChargeModel.configs, and the first one is preselected. Grid taps move the check mark and
 * mSelected together. The confirm button asks for confirmation, orders mSelected's item id and
 * passes the order data to ChargeModel.pay. While alive, the fragment is registered under
 * RECEIVER_WX_PAY, and onWxPayed reports success for code "0".
 */
package net.melvelin.zkb.activity.fragments.mine;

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

import java.util.ArrayList;
import java.util.List;

import net.melvelin.coproject.component.base.ModelCallback;
import net.melvelin.coproject.component.base.ModelListCallback;
import net.melvelin.zkb.R;
import net.melvelin.zkb.activity.base.BaseFragment;
import net.melvelin.zkb.component.ChargeItemBean;
import net.melvelin.zkb.component.ChargeItemGridAdapter;
import net.melvelin.zkb.component.grid.NaGridView;
import net.melvelin.zkb.component.listener.GridItemClickedListener;
import net.melvelin.zkb.component.model.ChargeModel;
import net.melvelin.zkb.component.model.SystemModel;
import net.melvelin.zkb.utils.ReceiverUtils;

public class BeansChargeFragment extends BaseFragment implements GridItemClickedListener{

    NaGridView mGridItems;
    Button mBtnConfirm;
    LinearLayout mLayoutNote;
    TextView mTxtNote;

    /**
     * This is the backing list shared with the grid adapter; it stays empty until the config
     * request answers.
     */
    List<ChargeItemBean> mListItems = new ArrayList<>();
    ChargeItemGridAdapter mAdapterItems;

    /**
     * This is the package that the pay button and the order request use; it stays null until the
     * config list arrives with at least one item.
     */
    ChargeItemBean mSelected = null;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState){
        View rootView = inflater.inflate(R.layout.fragment_mer_charge, container,
                false);

        mGridItems = rootView.findViewById(R.id.mGridItems);
        mBtnConfirm = rootView.findViewById(R.id.mBtnConfirm);

        mLayoutNote = rootView.findViewById(R.id.mLayoutNote);
        mTxtNote = rootView.findViewById(R.id.mTxtNote);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // This registration is paired with the unregister in onDestroy, which uses the same
        // activity and name.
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
    public void onGridItemClicked(BaseAdapter adapter, int column, int position) {
        // Single selection: the tapped position ends checked and becomes mSelected. For example,
        // tapping position 2 of 4 unchecks 0, 1 and 3. The adapter is refreshed once, after the
        // loop.
        for(int i = 0; i < mListItems.size(); i ++)
            if(i == position) {
                mListItems.get(i).setChecked(true);
                mSelected = mListItems.get(i);
                setupSelected();
            }else {
                mListItems.get(i).setChecked(false);
            }
        mAdapterItems.notifyDataSetChanged();
    }

    private void setupListener(){
        mBtnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog shows the current price, and the order is requested only from the
                // dialog's click callback.
                getBaseActivity().alertConfirm("确认支付" + mSelected.getPrice() + "元?", null, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        requestBuy();
                    }
                });
            }
        });
    }

    private void setupSelected(){
        mLayoutNote.setVisibility(View.VISIBLE);
        mBtnConfirm.setVisibility(View.VISIBLE);
        // The button text carries the current selection's price, so it is rewritten on each
        // selection change.
        mBtnConfirm.setText("支付 ¥" + mSelected.getPrice());
    }

    private void requestChargeConfig(){
        ChargeModel.configs(getBaseActivity(), new ModelListCallback<ChargeItemBean>() {
            @Override
            public void call(List<ChargeItemBean> model, String message, boolean hasMorePage) {
                // Items are appended, not replaced. The adapter, the note, the button and the
                // default selection are set only when at least one item arrives; with an empty
                // list the grid gets no adapter.
                mListItems.addAll(model);
                mTxtNote.setText(message);
                if(mListItems.size() > 0) {
                    //默认选择1
                    mListItems.get(0).setChecked(true);
                    mSelected = mListItems.get(0);
                    setupSelected();

                    mAdapterItems = new ChargeItemGridAdapter(getBaseActivity(), mListItems);
                    mAdapterItems.setOnImageGridClickedListener(BeansChargeFragment.this);
                    mGridItems.setAdapter(mAdapterItems);
                }
            }
        });
    }

    private void requestBuy(){
        ChargeModel.order(getBaseActivity(), mSelected.getItemId(), new ModelCallback<SystemModel>() {
            @Override
            public void call(SystemModel model, String code, String message) {
                if(model != null) {
                    // The order response's data string is what ChargeModel.pay receives; a null
                    // model ends the flow with no message.
                    ChargeModel.pay(getBaseActivity(), model.getData());
                }
            }
        });
    }

    public void onWxPayed(String code){
        // Only code "0" counts as success: it broadcasts the coin update and shows a message. Any
        // other code does nothing here.
        if("0".equals(code)){
            //环币数据发生变化
            ReceiverUtils.sendBroadcast(getBaseActivity(), "RECEIVER_COIN_UPDATED", "onCoinUpdated", null);
            getBaseActivity().alertMessage("支付成功");
        }
    }
}
