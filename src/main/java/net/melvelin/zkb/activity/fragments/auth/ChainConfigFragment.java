/*
 * Lets a merchant view and edit the service areas, product types and service sizes that are sent
 * to the server as a chain configuration. In onActivityCreated, three asynchronous loads fill the
 * region list and the all/selected item lists, and each load ends by calling setupData. setupData
 * rebuilds the region rows and text fields and recomputes the comma-joined id strings. The add
 * controls open pickers and record the clicked view in mEdittingView, and onRegionSelected and
 * onItemSelected then parse the JSON results, update the matching list and call setupData again.
 * Submit checks the three id strings and, after the user confirms, passes them to
 * UserChainConfigModel.update.
 */
package net.melvelin.zkb.activity.fragments.auth;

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
 * 入住配置
 */
public class ChainConfigFragment extends BaseFragment {

    LinearLayout mLayoutServerRegion;
    RelativeLayout mLayoutServerRegionAdd;
    TextView mEdtType;
    Button mBtnTypeAdd;
    TextView mEdtSquare;
    Button mBtnSquareAdd;
    Button mBtnSubmit;

    /**
     * One entry per city, each holding its chosen districts, in insertion order from the server
     * load and from later additions. setupData renders the rows in this order.
     */
    List<CommRegionSelectedBean> regionServeSortedArray = new ArrayList<>();
    /**
     * All selectable product types. The picker receives this list together with typeArraySelected.
     */
    List<ItemSelectBean> typeArrayAll = new ArrayList<>();
    /**
     * The product types currently chosen. setupData displays and submits only this list, not
     * typeArrayAll.
     */
    List<ItemSelectBean> typeArraySelected = new ArrayList<>();
    /**
     * All selectable service sizes, paired with squareArraySelected in the same way as the type
     * lists.
     */
    List<ItemSelectBean> squareArrayAll = new ArrayList<>();
    List<ItemSelectBean> squareArraySelected = new ArrayList<>();

    /**
     * Comma-joined ids derived by setupData from the selected lists. They reflect only the last
     * setupData call, and requestUpdateConfig validates and sends exactly these strings.
     */
    String mIdsServerRegion;
    String mIdsType;
    String mIdsSquare;

    /**
     * The view whose click last opened a picker. Incoming results are applied only when it matches
     * the expected control, so a result is dropped if a different add control was clicked after
     * it.
     */
    View mEdittingView;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mer_chain_config, container, false);
        mLayoutServerRegion = (LinearLayout) view.findViewById(R.id.mLayoutServerRegion);
        mLayoutServerRegionAdd = (RelativeLayout) view.findViewById(R.id.mLayoutServerRegionAdd);
        mEdtType = (TextView) view.findViewById(R.id.mEdtType);
        mBtnTypeAdd = (Button) view.findViewById(R.id.mBtnTypeAdd);
        mEdtSquare = (TextView) view.findViewById(R.id.mEdtSquare);
        mBtnSquareAdd = (Button) view.findViewById(R.id.mBtnSquareAdd);
        mBtnSubmit = (Button) view.findViewById(R.id.mBtnSubmit);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registers this fragment under both receiver names before the loads start. onDestroy
        // unregisters the same two names, so the pairs must stay in sync.
        ReceiverUtils.registReceiver(getBaseActivity(), this, "RECEIVER_REGION_SELECTED");
        ReceiverUtils.registReceiver(getBaseActivity(), this, "RECEIVER_ITEM_SELECTED");

        setupListener();

        // Converts each server region, a city name and id plus its district list, into the local
        // selected-region form. A null or empty list leaves regionServeSortedArray untouched and
        // skips setupData.
        UserChainConfigModel.getRegions(getBaseActivity(), new ModelListCallback<CommRegionSelectedOnlineBean>() {
            @Override
            public void call(List<CommRegionSelectedOnlineBean> array, String code, boolean isCache) {
                if (array != null && array.size() > 0) {
                    for (CommRegionSelectedOnlineBean regions : array) {
                        CommRegionSelectedBean selectedRegions = new CommRegionSelectedBean();
                        selectedRegions.setCity(new CommRegionBean(regions.getRegionName(), regions.getRegionId()));
                        selectedRegions.setDisArray(regions.getRegions());
                        regionServeSortedArray.add(selectedRegions);
                    }
                    setupData();
                }
            }
        });

        // When the server reports no current selection, every type counts as chosen. For example,
        // with 5 types and a null or empty arraySelected, typeArraySelected ends up with all 5.
        // setupData runs after whichever of the three loads finishes, so the display fills in
        // piece by piece.
        UserChainConfigModel.getCategories(getBaseActivity(), new ModelTwoListCallback<ItemSelectBean>() {
            @Override
            public void call(List<ItemSelectBean> array, List<ItemSelectBean> arraySelected) {
                typeArrayAll.addAll(array);
                if (arraySelected != null) {
                    typeArraySelected.addAll(arraySelected);
                }
                if (arraySelected == null || arraySelected.size() == 0) {
                    typeArraySelected.addAll(array);
                }
                setupData();
            }
        });

        // Applies the same defaulting rule as the type load, this time to service sizes.
        UserChainConfigModel.getSquares(getBaseActivity(), new ModelTwoListCallback<ItemSelectBean>() {
            @Override
            public void call(List<ItemSelectBean> array, List<ItemSelectBean> arraySelected) {
                squareArrayAll.addAll(array);
                if (arraySelected != null) {
                    squareArraySelected.addAll(arraySelected);
                }
                if (arraySelected == null || arraySelected.size() == 0) {
                    squareArraySelected.addAll(array);
                }
                setupData();
            }
        });

    }

    @Override
    public void onDestroy() {
        ReceiverUtils.unRegistReceiver(getBaseActivity(), this, "RECEIVER_REGION_SELECTED");
        ReceiverUtils.unRegistReceiver(getBaseActivity(), this, "RECEIVER_ITEM_SELECTED");

        super.onDestroy();
    }

    /**
     * Rebuilds all displayed state from the lists. It can be called repeatedly because it clears
     * the region container and starts every builder fresh. For example, city A with districts 11
     * and 12 plus city B with district 21 gives ids "11,12,21" and two rows, A(..、..) and B(..).
     */
    public void setupData() {
        mLayoutServerRegion.removeAllViews();
        StringBuilder stringBuilderRegionIds = new StringBuilder();
        for (final CommRegionSelectedBean regionSelected : regionServeSortedArray) {
            StringBuilder stringBuilderRegionText = new StringBuilder();
            stringBuilderRegionText.append(regionSelected.getCity().getRegionName());
            stringBuilderRegionText.append("(");
            // Separates this city's ids from the previous city's ids, so the first city gets no
            // leading comma.
            if (stringBuilderRegionIds.length() != 0) {
                stringBuilderRegionIds.append(",");
            }
            for (final CommRegionBean region : regionSelected.getDisArray()) {
                stringBuilderRegionIds.append(region.getRegionId());
                stringBuilderRegionText.append(region.getRegionName());
                // indexOf gives the district's position in its city. Every district except the
                // last gets a separator, and the last one closes the parenthesis.
                if (regionSelected.getDisArray().indexOf(region) < regionSelected.getDisArray().size() - 1) {
                    stringBuilderRegionIds.append(",");
                    stringBuilderRegionText.append("、");
                } else {
                    stringBuilderRegionText.append(")");
                }
            }

            View itemView = LayoutInflater.from(getBaseActivity()).inflate(R.layout.layout_mer_chain_config_serve_region, null);
            TextView mTxtContent = (TextView) itemView.findViewById(R.id.mTxtContent);
            mTxtContent.setText(stringBuilderRegionText.toString());
            mLayoutServerRegion.addView(itemView);
            // Removing a row deletes its whole city entry, districts included, and the redraw also
            // recomputes mIdsServerRegion.
            itemView.findViewById(R.id.mImgAction).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    regionServeSortedArray.remove(regionSelected);
                    ChainConfigFragment.this.setupData();
                }
            });
        }
        mIdsServerRegion = stringBuilderRegionIds.toString();


        StringBuilder stringBuilderTypeText = new StringBuilder();
        StringBuilder stringBuilderTypeIds = new StringBuilder();
        for (ItemSelectBean type : typeArraySelected) {
            // Text length serves as the "not first item" test for both builders, which keeps the
            // text and the ids aligned. For example, types with ids 1 and 3 give "1,3".
            if (stringBuilderTypeText.length() > 0) {
                stringBuilderTypeText.append("、");
                stringBuilderTypeIds.append(",");
            }
            stringBuilderTypeText.append(type.getTypeText());
            stringBuilderTypeIds.append(type.getType());
        }
        mEdtType.setText(stringBuilderTypeText.toString());
        mIdsType = stringBuilderTypeIds.toString();

        StringBuilder stringBuilderSquareText = new StringBuilder();
        StringBuilder stringBuilderSquareIds = new StringBuilder();
        for (ItemSelectBean square : squareArraySelected) {
            if (stringBuilderSquareText.length() > 0) {
                stringBuilderSquareText.append("、");
                stringBuilderSquareIds.append(",");
            }
            stringBuilderSquareText.append(square.getTypeText());
            stringBuilderSquareIds.append(square.getType());
        }
        mEdtSquare.setText(stringBuilderSquareText.toString());
        mIdsSquare = stringBuilderSquareIds.toString();

    }

    private void setupListener() {
        mLayoutServerRegionAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Recorded so that onRegionSelected accepts the coming result as a region
                // selection.
                mEdittingView = view;
                RegionModel.selectRegions(ChainConfigFragment.this.getBaseActivity(), true, true);
            }
        });
        mBtnTypeAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mEdittingView = view;
                // Passes both the full list and the current selection. The picker's result later
                // replaces typeArraySelected in onItemSelected.
                UserChainConfigModel.goSelectPage(ChainConfigFragment.this.getBaseActivity(),
                        typeArrayAll,
                        typeArraySelected);
            }
        });
        mBtnSquareAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mEdittingView = view;
                UserChainConfigModel.goSelectPage(ChainConfigFragment.this.getBaseActivity(),
                        squareArrayAll,
                        squareArraySelected);
            }
        });
        mBtnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestUpdateConfig();
            }
        });
    }

    private void requestUpdateConfig() {
        // The checks run in region, type, size order. Each one shows its own message and stops at
        // the first empty id string.
        if (ValidateUtils.isEmptyString(getBaseActivity(), mIdsServerRegion, "请选择服务区域")) {
            return;
        }
        if (ValidateUtils.isEmptyString(getBaseActivity(), mIdsType, "请选择产品类型")) {
            return;
        }
        if (ValidateUtils.isEmptyString(getBaseActivity(), mIdsSquare, "请选择服务面积")) {
            return;
        }
        getBaseActivity().alertConfirm("确认提交服务范围设置？", null, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The id strings are read when confirm is pressed, so any setupData that ran while
                // the dialog was open is included.
                Map<String, String> stringStringMap = new HashMap<>();
                stringStringMap.put("region_ids", mIdsServerRegion);
                stringStringMap.put("cat_ids", mIdsType);
                stringStringMap.put("square_ids", mIdsSquare);
                UserChainConfigModel.update(getBaseActivity(), stringStringMap);
            }
        });
    }

    public void onRegionSelected(String content) {
        if (!TextUtils.isEmpty(content)) {
            if (mEdittingView == mLayoutServerRegionAdd) {
                // The content is parsed as a single city together with its districts.
                CommRegionSelectedBean selected = GsonUtils.fromJson(content, new TypeToken<CommRegionSelectedBean>() {
                });
                // Matching is by city id. An already listed city gains only the districts it
                // lacks, and the early return prevents a second entry for that city. For example,
                // listed 11,12 plus selected 12,13 leaves 11,12,13.
                for (CommRegionSelectedBean regionServe : regionServeSortedArray) {
                    if (selected.getCity().getRegionId().equals(regionServe.getCity().getRegionId())) {
                        // merge districts of an already listed city, skipping duplicates
                        for (CommRegionBean region : selected.getDisArray()) {
                            boolean sameFound = false;
                            for (CommRegionBean regionDst : regionServe.getDisArray()) {
                                if (region.getRegionId().equals(regionDst.getRegionId())) {
                                    sameFound = true;
                                    break;
                                }
                            }
                            if (!sameFound) {
                                regionServe.getDisArray().add(region);
                            }
                        }
                        setupData();
                        return;
                    }
                }
                // A city that is not yet listed is appended at the end.
                regionServeSortedArray.add(selected);
                setupData();
            }
        }
    }

    public void onItemSelected(String content) {
        if (!TextUtils.isEmpty(content)) {
            // The content is the complete new selection, not a change to the old one, so the
            // target list is cleared before the result is added.
            List<ItemSelectBean> result = GsonUtils.fromJson(content, new TypeToken<List<ItemSelectBean>>() {
            });
            if (mEdittingView == mBtnTypeAdd) {
                typeArraySelected.clear();
                typeArraySelected.addAll(result);
            } else if (mEdittingView == mBtnSquareAdd) {
                squareArraySelected.clear();
                squareArraySelected.addAll(result);
            }
            // Redraws even when mEdittingView matched neither button, in which case both lists
            // stay unchanged.
            setupData();
        }
    }
}
