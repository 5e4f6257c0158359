/*
 * Edits three dispatch settings (service regions, product types and service areas) and submits
 * each one as a comma-joined id string. onActivityCreated sends three independent load requests.
 * Each response fills its lists and calls setupData(true), which rebuilds the display and records
 * both the current and the original id strings. Edits are made on selection pages opened from the
 * add controls, and their JSON results come back through onRegionSelected and onItemSelected.
 * Those methods use mEdittingView to decide which setting the result belongs to, then call
 * setupData(false) so that only the current ids change. onKeyBack compares current ids with the
 * originals to offer saving, and requestUpdateConfig validates them and sends region_ids, cat_ids
 * and square_ids.
 */
package net.melvelin.zkb.activity.fragments.mine;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.melvelin.coproject.component.ItemSelectBean;
import net.melvelin.coproject.component.base.ModelListCallback;
import net.melvelin.coproject.component.base.ModelTwoListCallback;
import net.melvelin.coproject.utils.GsonUtils;
import net.melvelin.coproject.utils.ValidateUtils;
import net.melvelin.zkb.R;
import net.melvelin.zkb.activity.base.BaseFragment;
import net.melvelin.zkb.component.CommRegionBean;
import net.melvelin.zkb.component.CommRegionSelectedBean;
import net.melvelin.zkb.component.CommRegionSelectedOnlineBean;
import net.melvelin.zkb.component.model.RegionModel;
import net.melvelin.zkb.component.model.UserChainConfigModel;
import net.melvelin.zkb.utils.ReceiverUtils;

/**
 * 服务区域管理 / 业务配置
 */
public class DispatchConfigFragment extends BaseFragment {

    /**
     * setupData rebuilds this container from scratch, adding one row per city in
     * regionServeSortedArray.
     */
    LinearLayout mLayoutServerRegion;
    RelativeLayout mLayoutServerRegionAdd;
    TextView mEdtType;
    Button mBtnTypeAdd;
    TextView mEdtSquare;
    Button mBtnSquareAdd;
    Button mBtnSubmit;

    //服务区域
    List<CommRegionSelectedBean> regionServeSortedArray = new ArrayList<>();

    //产品类型
    List<ItemSelectBean> typeArrayAll = new ArrayList<>();//全部类型
    /**
     * This starts as the server's selection, or as every type when the server reports none, and is
     * replaced wholesale by onItemSelected.
     */
    List<ItemSelectBean> typeArraySelected = new ArrayList<>();//已选择的类型
    //服务面积
    List<ItemSelectBean> squareArrayAll = new ArrayList<>();
    /**
     * This follows the same rules as typeArraySelected, but for service areas.
     */
    List<ItemSelectBean> squareArraySelected = new ArrayList<>();

    //当前点击按钮
    View mEdittingView;
    //ids
    String mIdsSquareSelected;
    /**
     * These hold the comma-joined ids as of the last setupData call; they are exactly what
     * requestUpdateConfig submits.
     */
    String mIdsTypeSelected;
    String mIdsServerRegionSelected;

    //初时ids
    String mIdsSquareOrginal;
    /**
     * These snapshots are taken only when setupData(true) runs. Every load callback makes that
     * call and it recomputes all three, so each snapshot is retaken whenever any of the three
     * responses arrives.
     */
    String mIdsTypeOrginal;
    String mIdsServerRegionOrginal;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_dispatch_config, container, false);
        mLayoutServerRegion = (LinearLayout) rootView.findViewById(R.id.mLayoutServerRegion);
        mLayoutServerRegionAdd = (RelativeLayout) rootView.findViewById(R.id.mLayoutServerRegionAdd);
        mEdtType = (TextView) rootView.findViewById(R.id.mEdtType);
        mBtnTypeAdd = (Button) rootView.findViewById(R.id.mBtnTypeAdd);
        mEdtSquare = (TextView) rootView.findViewById(R.id.mEdtSquare);
        mBtnSquareAdd = (Button) rootView.findViewById(R.id.mBtnSquareAdd);
        mBtnSubmit = (Button) rootView.findViewById(R.id.mBtnSubmit);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Both action strings are unregistered again in onDestroy.
        ReceiverUtils.registReceiver(getBaseActivity(), this, "RECEIVER_REGION_SELECTED");
        ReceiverUtils.registReceiver(getBaseActivity(), this, "RECEIVER_ITEM_SELECTED");
        setupListener();
        //获取服务区域
        UserChainConfigModel.getRegions(getBaseActivity(), new ModelListCallback<CommRegionSelectedOnlineBean>() {
            @Override
            public void call(List<CommRegionSelectedOnlineBean> list, String noUse, boolean noUse2) {
                // A null or empty region list skips setupData here; the other two callbacks still
                // render the page.
                if (list != null && list.size() > 0) {
                    for (CommRegionSelectedOnlineBean region : list) {
                        CommRegionSelectedBean oneCity = new CommRegionSelectedBean();
                        // Each server region becomes a city entry whose district list is the
                        // region's sub-regions.
                        oneCity.setCity(new CommRegionBean(region.getRegionName(), region.getRegionId()));
                        oneCity.setDisArray(region.getRegions());
                        regionServeSortedArray.add(oneCity);
                    }
                    setupData(true);
                }
            }
        });
        //获取产品类型
        UserChainConfigModel.getCategories(getBaseActivity(), new ModelTwoListCallback<ItemSelectBean>() {
            @Override
            public void call(List<ItemSelectBean> list1, List<ItemSelectBean> list2) {
                typeArrayAll.addAll(list1);
                typeArraySelected.addAll(list2);
                // With no saved selection from the server, every type counts as selected, so the
                // field shows all of them and a submit would send all of them.
                if (list2 == null || list2.size() == 0)
                    typeArraySelected.addAll(list1);
                setupData(true);
            }
        });
        //获取服务面积
        UserChainConfigModel.getSquares(getBaseActivity(), new ModelTwoListCallback<ItemSelectBean>() {
            @Override
            public void call(List<ItemSelectBean> list1, List<ItemSelectBean> list2) {
                squareArrayAll.addAll(list1);
                squareArraySelected.addAll(list2);
                // This applies the same all-selected default to service areas.
                if (list2 == null || list2.size() == 0)
                    squareArraySelected.addAll(list1);
                setupData(true);
            }
        });
    }

    @Override
    public void onDestroy() {
        ReceiverUtils.unRegistReceiver(getBaseActivity(), this, "RECEIVER_REGION_SELECTED");
        ReceiverUtils.unRegistReceiver(getBaseActivity(), this, "RECEIVER_ITEM_SELECTED");
        super.onDestroy();
    }

    @Override
    public boolean onKeyBack() {
        // A setting counts as changed only if its current ids are non-empty and differ from the
        // snapshot. For example, original "3,5" and current "3" prompts, but current "" does not
        // prompt.
        if ((!TextUtils.isEmpty(mIdsServerRegionSelected) && !mIdsServerRegionSelected.equals(mIdsServerRegionOrginal))
                || (!TextUtils.isEmpty(mIdsTypeSelected) && !mIdsTypeSelected.equals(mIdsTypeOrginal))
                || (!TextUtils.isEmpty(mIdsSquareSelected) && !mIdsSquareSelected.equals(mIdsSquareOrginal))) {
            // The first listener closes the activity without saving, and the second submits
            // through requestUpdateConfig.
            getBaseActivity().alertConfirm("是否保存已更改内容?", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            getBaseActivity().finish();
                        }
                    },
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            requestUpdateConfig();
                        }
                    });
            // Returning true consumes the back key, so the page stays open until a dialog choice
            // is made.
            return true;
        }
        return false;
    }

    /**
     * 如果是初始化数据， 那么初始化originalIds系列
     */
    public void setupData(boolean initOriginalValue) {
        //服务区域=============================================
        mLayoutServerRegion.removeAllViews();
        // Only district ids go into the id string, flattened across all cities. For example, city
        // A with districts 11 and 12 plus city B with district 21 gives "11,12,21" and two rows
        // shaped like "A(…、…)" and "B(…)".
        StringBuilder builderRegionIds = new StringBuilder();//服务区域--ids
        for (final CommRegionSelectedBean sorted : regionServeSortedArray) {
            StringBuilder oneSorted = new StringBuilder();
            oneSorted.append(sorted.getCity().getRegionName()).append("(");
            // A comma is put before each city's ids except the first, so the cities' id runs join
            // without a leading comma.
            if (builderRegionIds.length() != 0)
                builderRegionIds.append(",");

            for (CommRegionBean one : sorted.getDisArray()) {
                builderRegionIds.append(one.getRegionId());
                oneSorted.append(one.getRegionName());
                // Districts before the last are followed by a comma in the ids and a "、" in the
                // text; the last district closes the row text with ")".
                if (sorted.getDisArray().indexOf(one) < sorted.getDisArray().size() - 1) {
                    builderRegionIds.append(",");
                    oneSorted.append("、");
                } else
                    oneSorted.append(")");
            }
            View layout = LayoutInflater.from(getBaseActivity()).inflate(R.layout.layout_mer_chain_config_serve_region, null);
            ((TextView) layout.findViewById(R.id.mTxtContent)).setText(oneSorted.toString());
            mLayoutServerRegion.addView(layout);
            // The row's action icon removes that city and re-renders with false, so the snapshot
            // is kept and onKeyBack sees the change.
            layout.findViewById(R.id.mImgAction).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    regionServeSortedArray.remove(sorted);
                    setupData(false);
                }
            });
        }
        mIdsServerRegionSelected = builderRegionIds.toString();
        if (initOriginalValue)
            mIdsServerRegionOrginal = builderRegionIds.toString();

        //产品类型=============================================
        StringBuilder textTypeSelected = new StringBuilder();
        StringBuilder idsTypeSelected = new StringBuilder();//已选类型的ids
        // The text and id builders get their separators under one shared check, so they stay
        // aligned. For example, two items with type 1 and type 4 give ids "1,4".
        for (ItemSelectBean one : typeArraySelected) {
            if (textTypeSelected.length() > 0) {
                textTypeSelected.append("、");
                idsTypeSelected.append(",");
            }
            textTypeSelected.append(one.getTypeText());
            idsTypeSelected.append(one.getType());
        }
        mEdtType.setText(textTypeSelected.toString());
        mIdsTypeSelected = idsTypeSelected.toString();
        if (initOriginalValue)
            mIdsTypeOrginal = idsTypeSelected.toString();

        //服务面积=============================================
        StringBuilder textSquareSelected = new StringBuilder();
        StringBuilder idsSquareSelected = new StringBuilder();//已选面积的ids
        // Service areas are joined the same way as product types.
        for (ItemSelectBean one : squareArraySelected) {
            if (textSquareSelected.length() > 0) {
                textSquareSelected.append("、");
                idsSquareSelected.append(",");
            }
            textSquareSelected.append(one.getTypeText());
            idsSquareSelected.append(one.getType());
        }
        mEdtSquare.setText(textSquareSelected.toString());
        mIdsSquareSelected = idsSquareSelected.toString();
        if (initOriginalValue)
            mIdsSquareOrginal = idsSquareSelected.toString();
    }

    /**
     * 设置点击监听
     */
    private void setupListener() {
        mLayoutServerRegionAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each add control records itself here so that the result handlers know which
                // setting the returned selection belongs to.
                mEdittingView = view;
                RegionModel.selectRegions(getBaseActivity(), true, true);
            }
        });
        mBtnTypeAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mEdittingView = view;
                // The selection page receives both the full list and the current selection.
                UserChainConfigModel.goSelectPage(getBaseActivity(), typeArrayAll, typeArraySelected);
            }
        });
        mBtnSquareAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mEdittingView = view;
                UserChainConfigModel.goSelectPage(getBaseActivity(), squareArrayAll, squareArraySelected);
            }
        });
        mBtnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Submit takes the same path as choosing to save from the back-key dialog.
                requestUpdateConfig();
            }
        });
    }

    /**
     * 提交修改
     */
    private void requestUpdateConfig() {
        // The checks run in order (regions, then types, then areas); the first empty id string
        // shows its message and stops the submit.
        if (ValidateUtils.isEmptyString(getBaseActivity(), mIdsServerRegionSelected, "请选择服务区域"))
            return;
        if (ValidateUtils.isEmptyString(getBaseActivity(), mIdsTypeSelected, "请选择产品类型"))
            return;
        if (ValidateUtils.isEmptyString(getBaseActivity(), mIdsSquareSelected, "请选择服务面积"))
            return;
        // The first listener is null, so only the confirming button sends the update.
        getBaseActivity().alertConfirm("确认提交修改？", null, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dsialog, int which) {
                // The current id strings are sent as built by the last setupData call.
                Map<String, String> params = new HashMap<>();
                params.put("region_ids", mIdsServerRegionSelected);
                params.put("cat_ids", mIdsTypeSelected);
                params.put("square_ids", mIdsSquareSelected);
                UserChainConfigModel.update(getBaseActivity(), params);
            }
        });
    }

    //================================================从其他页面退回, 刷新数据===================================================

    /**
     * 刷新服务区域
     */
    public void onRegionSelected(String addItemJson) {
        // Results are ignored unless the region add control was the last one clicked.
        if (TextUtils.isEmpty(addItemJson) || mEdittingView != mLayoutServerRegionAdd)
            return;
        CommRegionSelectedBean addData = GsonUtils.fromJson(addItemJson, new TypeToken<CommRegionSelectedBean>() {
        });
        // If the incoming city is already listed, only districts with new ids are merged in;
        // otherwise the whole city is appended. For example, existing city 10 with [11] plus
        // incoming city 10 with [11,12] becomes [11,12], while incoming city 20 adds a new row.
        for (CommRegionSelectedBean sorted : regionServeSortedArray) {
            if (addData.getCity().getRegionId().equals(sorted.getCity().getRegionId())) {
                for (CommRegionBean one : addData.getDisArray()) {
                    boolean exist = false;
                    for (CommRegionBean selected : sorted.getDisArray()) {
                        if (one.getRegionId().equals(selected.getRegionId())) {
                            exist = true;
                            break;
                        }
                    }
                    if (!exist) {
                        sorted.getDisArray().add(one);
                    }
                }
                setupData(false);
                // Returning here keeps a merged city from also being appended as a duplicate
                // below.
                return;
            }
        }
        regionServeSortedArray.add(addData);
        setupData(false);
    }

    /**
     * 刷新项选择(产品类型, 服务面积)
     */
    public void onItemSelected(String selectedItemsJson) {
        if (TextUtils.isEmpty(selectedItemsJson))
            return;
        List<ItemSelectBean> data = GsonUtils.fromJson(selectedItemsJson, new TypeToken<List<ItemSelectBean>>() {
        });
        // The returned list replaces the whole selection of whichever control opened the page. If
        // neither control matches, both lists stay as they are, but the display is still rebuilt.
        if (mEdittingView == mBtnTypeAdd) {
            typeArraySelected.clear();
            typeArraySelected.addAll(data);
        } else if (mEdittingView == mBtnSquareAdd) {
            squareArraySelected.clear();
            squareArraySelected.addAll(data);
        }
        setupData(false);
    }
}
