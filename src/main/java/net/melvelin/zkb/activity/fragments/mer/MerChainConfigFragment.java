/*
 * Lets a chain-store account view and edit its service scope, which has three parts: regions,
 * categories and squares. onActivityCreated starts three independent loads, and each load calls
 * setupData to redraw whatever has arrived. The add and reselect buttons store the clicked view in
 * viewEditting and open a picker. The picked result comes back by broadcast to onRegionSelected or
 * onItemSelected, which compare viewEditting to decide which list to change and whether to append
 * or replace. Submitting sends all three selections as comma-separated id strings, then either
 * closes the screen or refreshes the chain and routes by its status.
 */
package net.melvelin.zkb.activity.fragments.mer;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.melvelin.zkb.NaApplication;
import net.melvelin.zkb.R;
import net.melvelin.zkb.activity.base.BaseFragment;
import net.melvelin.zkb.component.CommRegionBean;
import net.melvelin.zkb.component.CommRegionSelectedBean;
import net.melvelin.coproject.component.ItemSelectBean;
import net.melvelin.coproject.component.UserChainBean;
import net.melvelin.zkb.component.dialog.AppToast;
import net.melvelin.zkb.component.model.RegionModel;
import net.melvelin.zkb.component.model.UserChainConfigModel;
import net.melvelin.zkb.component.model.UserChainModel;
import net.melvelin.coproject.component.base.ModelCallback;
import net.melvelin.coproject.component.base.ModelTwoListCallback;
import net.melvelin.coproject.utils.GsonUtils;
import net.melvelin.zkb.utils.ReceiverUtils;
import net.melvelin.coproject.utils.https.OkHttpApiCallback;
import net.melvelin.zkb.utils.https.OkHttpApiManager;
import net.melvelin.coproject.utils.https.OkHttpApiResponse;

public class MerChainConfigFragment extends BaseFragment {
    View mLayoutCheckSuccess;
    ImageView mImgRegionAdd; TextView mTxtRegion; ImageView mImgTypeAdd; TextView mTxtType; ImageView mImgSquareAdd; TextView mTxtSquare;
    RelativeLayout mLayoutRegionMore; Button mBtnRegionReselect; Button mBtnRegionMore;
    RelativeLayout mLayoutTypeMore; Button mBtnTypeReselect;
    RelativeLayout mLayoutSquareMore; Button mBtnSquareReselect;
    Button mBtnSubmit;
    /**
     * Last add, more or reselect view tapped. The receivers compare it by identity, so it must be
     * set before each picker opens; a stale or null value makes them skip the list update.
     */
    View viewEditting;

    /**
     * Full option lists and current selections for categories and squares. They start empty so
     * that setupData and requestUpdateConfig can iterate before any load returns. The model
     * callbacks later replace the objects outright, while onItemSelected clears and refills them
     * in place.
     */
    List<ItemSelectBean> typeArrayAll = new ArrayList<>();
    List<ItemSelectBean> typeArraySelected = new ArrayList<>();
    List<ItemSelectBean> squareArrayAll = new ArrayList<>();
    List<ItemSelectBean> squareArraySelected = new ArrayList<>();
    /**
     * Only the chosen regions are kept; the region picker is opened without any list, so merging
     * is done in onRegionSelected.
     */
    List<CommRegionBean> regionArraySelected = new ArrayList<>();

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mer_chain_config, container, false);
        mLayoutCheckSuccess = view.findViewById(R.id.mLayoutCheckSuccess);
        mImgRegionAdd = (ImageView) view.findViewById(R.id.mImgRegionAdd); mTxtRegion = (TextView) view.findViewById(R.id.mTxtRegion);
        mImgTypeAdd = (ImageView) view.findViewById(R.id.mImgTypeAdd); mTxtType = (TextView) view.findViewById(R.id.mTxtType);
        mImgSquareAdd = (ImageView) view.findViewById(R.id.mImgSquareAdd); mTxtSquare = (TextView) view.findViewById(R.id.mTxtSquare);
        mLayoutRegionMore = (RelativeLayout) view.findViewById(R.id.mLayoutRegionMore); mBtnRegionReselect = (Button) view.findViewById(R.id.mBtnRegionReselect); mBtnRegionMore = (Button) view.findViewById(R.id.mBtnRegionMore);
        mLayoutTypeMore = (RelativeLayout) view.findViewById(R.id.mLayoutTypeMore); mBtnTypeReselect = (Button) view.findViewById(R.id.mBtnTypeReselect);
        mLayoutSquareMore = (RelativeLayout) view.findViewById(R.id.mLayoutSquareMore); mBtnSquareReselect = (Button) view.findViewById(R.id.mBtnSquareReselect);
        mBtnSubmit = (Button) view.findViewById(R.id.mBtnSubmit);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The senders name the public methods that receive the broadcast data (onRegionSelected,
        // onItemSelected). Both registrations are removed in onDestroy.
        ReceiverUtils.registReceiver(getBaseActivity(), this, "RECEIVER_REGION_SELECTED");
        ReceiverUtils.registReceiver(getBaseActivity(), this, "RECEIVER_ITEM_SELECTED");

        // The listeners use the views bound in onCreateView, which runs before this method.
        setupListener();
        if (getBaseActivity().getNaApplication().getCurrentUserChain() != null) {
            UserChainBean chain = getBaseActivity().getNaApplication().getCurrentUserChain();
            // A chain whose config status equals EMPTY sees a banner for 2000 ms. A delayed post
            // on the UI handler then hides it, and tapping the banner hides it sooner.
            if (UserChainModel.Config.EMPTY.VALUE().equals(chain.getChainConfigStatus())) {
                mLayoutCheckSuccess.setVisibility(View.VISIBLE);
                NaApplication.getUIThreadHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mLayoutCheckSuccess.setVisibility(View.GONE);
                    }
                }, 2000);
            }
        }

        // Status "1" counts as success here and in every other response check in this class; any
        // other status shows the server's error code and message instead of updating the screen.
        OkHttpApiManager.postRequest(getBaseActivity(), "/chain/config/region/list/", null, false, new OkHttpApiCallback() {
            @Override
            public void call(OkHttpApiResponse response) {
                if ("1".equalsIgnoreCase(response.getStatus())) {
                    // The response value is serialized and parsed again to turn the loosely typed
                    // data entry into a typed region list. This replaces the list object rather
                    // than filling it; a reply without the entry gives an empty list.
                    regionArraySelected = GsonUtils.fromJson(GsonUtils.toJson(response.getData().get("region")), new TypeToken<List<CommRegionBean>>() {
                    });
                    if (regionArraySelected == null)
                        regionArraySelected = new ArrayList<>();
                    setupData();
                } else {
                    getBaseActivity().alertNetworkError(response.getErrorCode(), response.getErrorMsg());
                }
            }
        });

        // The three loads have no ordering among them. setupData therefore runs after each one and
        // redraws every non-null section from whatever has arrived so far.
        UserChainConfigModel.getCategories(getBaseActivity(), new ModelTwoListCallback<ItemSelectBean>() {
            @Override
            public void call(List<ItemSelectBean> all, List<ItemSelectBean> selected) {
                // The lists from the callback become the fields themselves, so later in-place
                // edits by onItemSelected change these same objects.
                typeArraySelected = selected;
                typeArrayAll = all;
                setupData();
            }
        });

        UserChainConfigModel.getSquares(getBaseActivity(), new ModelTwoListCallback<ItemSelectBean>() {
            @Override
            public void call(List<ItemSelectBean> all, List<ItemSelectBean> selected) {
                squareArraySelected = selected;
                squareArrayAll = all;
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
     * Redraws each section from its selected list by joining the names with the ideographic comma
     * "、". For example, regions A and B give "A、B". Joined text that is not empty shows the text
     * and the more/reselect row and hides the add icon. Empty text shows only the add icon. A null
     * list leaves its section untouched.
     */
    public void setupData() {
        if (regionArraySelected != null) {
            StringBuilder text = new StringBuilder();
            for (CommRegionBean item : regionArraySelected) {
                if (text.length() > 0)
                    text.append("、");
                text.append(item.getRegionName());
            }
            if (text.length() > 0) {
                mTxtRegion.setText(text.toString());
                mImgRegionAdd.setVisibility(View.GONE);
                mTxtRegion.setVisibility(View.VISIBLE);
                mLayoutRegionMore.setVisibility(View.VISIBLE);
            } else {
                mImgRegionAdd.setVisibility(View.VISIBLE);
                mTxtRegion.setVisibility(View.GONE);
                mLayoutRegionMore.setVisibility(View.GONE);
            }
        }

        if (typeArraySelected != null) {
            StringBuilder text = new StringBuilder();
            for (ItemSelectBean item : typeArraySelected) {
                if (text.length() > 0)
                    text.append("、");
                // Categories and squares display getTypeText but submit getType, so the text shown
                // and the ids sent come from different fields of the same item.
                text.append(item.getTypeText());
            }
            if (text.length() > 0) {
                mTxtType.setText(text.toString());
                mImgTypeAdd.setVisibility(View.GONE);
                mTxtType.setVisibility(View.VISIBLE);
                mLayoutTypeMore.setVisibility(View.VISIBLE);
            } else {
                mImgTypeAdd.setVisibility(View.VISIBLE);
                mTxtType.setVisibility(View.GONE);
                mLayoutTypeMore.setVisibility(View.GONE);
            }
        }

        if (squareArraySelected != null) {
            StringBuilder text = new StringBuilder();
            for (ItemSelectBean item : squareArraySelected) {
                if (text.length() > 0)
                    text.append("、");
                text.append(item.getTypeText());
            }
            if (text.length() > 0) {
                mTxtSquare.setText(text.toString());
                mImgSquareAdd.setVisibility(View.GONE);
                mTxtSquare.setVisibility(View.VISIBLE);
                mLayoutSquareMore.setVisibility(View.VISIBLE);
            } else {
                mImgSquareAdd.setVisibility(View.VISIBLE);
                mTxtSquare.setVisibility(View.GONE);
                mLayoutSquareMore.setVisibility(View.GONE);
            }
        }
    }

    private void setupListener() {
        mLayoutCheckSuccess.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLayoutCheckSuccess.setVisibility(View.GONE);
            }
        });
        // All three region buttons open the same picker with the same flags. They differ only in
        // the view stored in viewEditting: the add icon and more button make onRegionSelected
        // append, and reselect makes it replace.
        mImgRegionAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewEditting = v;
                RegionModel.selectRegions(getBaseActivity(), true, false);
            }
        });
        mBtnRegionMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewEditting = v;
                RegionModel.selectRegions(getBaseActivity(), true, false);
            }
        });
        mBtnRegionReselect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewEditting = v;
                RegionModel.selectRegions(getBaseActivity(), true, false);
            }
        });


        // Both category buttons pass the full and selected category lists to the shared select
        // page, and the square buttons below do the same with the square lists. The result
        // replaces the selection whichever of the two buttons was used.
        mImgTypeAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewEditting = v;
                UserChainConfigModel.goSelectPage(getBaseActivity(), typeArrayAll, typeArraySelected);
            }
        });
        mBtnTypeReselect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewEditting = v;
                UserChainConfigModel.goSelectPage(getBaseActivity(), typeArrayAll, typeArraySelected);
            }
        });


        mImgSquareAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewEditting = v;
                UserChainConfigModel.goSelectPage(getBaseActivity(), squareArrayAll, squareArraySelected);
            }
        });
        mBtnSquareReselect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewEditting = v;
                UserChainConfigModel.goSelectPage(getBaseActivity(), squareArrayAll, squareArraySelected);
            }
        });


        // Nothing is sent until the positive button of the confirm dialog is pressed.
        mBtnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getBaseActivity().alertConfirm("确认提交贵司的服务范围?", null, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requestUpdateConfig();
                    }
                });
            }
        });
    }

    private void requestUpdateConfig() {
        // Each list is joined with commas and no spaces. For example, regions with ids 3 and 7
        // give "3,7". An empty selection sends an empty string for its key rather than leaving the
        // key out.
        StringBuilder regionIds = new StringBuilder(), sqIds = new StringBuilder(), typeIds = new StringBuilder();
        for (CommRegionBean item : regionArraySelected) {
            if (regionIds.length() > 0)
                regionIds.append(",");
            regionIds.append(item.getRegionId());
        }
        for (ItemSelectBean item : typeArraySelected) {
            if (typeIds.length() > 0)
                typeIds.append(",");
            typeIds.append(item.getType());
        }
        for (ItemSelectBean item : squareArraySelected) {
            if (sqIds.length() > 0)
                sqIds.append(",");
            sqIds.append(item.getType());
        }
        // Category ids go under cat_ids and square ids under square_ids, so keep these keys paired
        // with the right builder when editing.
        Map<String, String> map = new HashMap<>();
        map.put("region_ids", regionIds.toString());
        map.put("square_ids", sqIds.toString());
        map.put("cat_ids", typeIds.toString());
        OkHttpApiManager.postRequest(getBaseActivity(), "/chain/config/update/", map, new OkHttpApiCallback() {
            @Override
            public void call(OkHttpApiResponse response) {
                if ("1".equalsIgnoreCase(response.getStatus())) {
                    // When the activity manager holds more than one activity, a message toast is
                    // shown and this screen closes after 400 ms. Otherwise the chain detail is
                    // fetched again, stored as the current chain, and passed to switchForStatus
                    // with its status, config status and refuse note.
                    if (getBaseActivity().getNaApplication().getActivityManager().getActivities().size() > 1) {
                        AppToast.showError(getBaseActivity(), "服务范围更新成功");
                        getBaseActivity().delayFinish(400);
                    } else {
                        UserChainModel.detail(getBaseActivity(), new ModelCallback<UserChainBean>() {
                            @Override
                            public void call(UserChainBean chain, String errCode, String errMsg) {
                                // A null chain is how the detail call reports failure; the
                                // callback's own error code and message are shown.
                                if (chain != null) {
                                    getBaseActivity().getNaApplication().setCurrentUserChain(chain);
                                    UserChainModel.switchForStatus(getBaseActivity(), chain.getChainStatus(), chain.getChainConfigStatus(), chain.getRefuseNote());
                                } else {
                                    getBaseActivity().alertNetworkError(errCode, errMsg);
                                }
                            }
                        });
                    }
                } else {
                    getBaseActivity().alertNetworkError(response.getErrorCode(), response.getErrorMsg());
                }
            }
        });
    }

    //region====================receiver

    // Invoked by name through ReceiverUtils registrations in onActivityCreated.
    public void onRegionSelected(String data) {
        // An empty payload is ignored completely, including the redraw.
        if (!TextUtils.isEmpty(data)) {
            CommRegionSelectedBean regionSelectedBean = GsonUtils.fromJson(data, new TypeToken<CommRegionSelectedBean>() {
            });
            // The add icon and more button append the picked regions, and reselect clears the list
            // first. addAll keeps duplicates, so a region picked twice appears twice in the text
            // and in region_ids. Any other viewEditting leaves the list as is but still redraws.
            if (mImgRegionAdd == viewEditting || mBtnRegionMore == viewEditting) {
                regionArraySelected.addAll(regionSelectedBean.getDisArray());
            } else if (mBtnRegionReselect == viewEditting) {
                regionArraySelected.clear();
                regionArraySelected.addAll(regionSelectedBean.getDisArray());
            }
            setupData();
        }
    }

    public void onItemSelected(String data) {
        // The categories and squares share one select page, so viewEditting alone tells which list
        // this result belongs to. A result that arrives after a region button was tapped changes
        // neither list.
        if (!TextUtils.isEmpty(data)) {
            List<ItemSelectBean> itemList = GsonUtils.fromJson(data, new TypeToken<List<ItemSelectBean>>() {
            });
            if (mImgTypeAdd == viewEditting || mBtnTypeReselect == viewEditting) {
                // Clearing and refilling keeps the same list object that was handed to
                // goSelectPage, instead of swapping in the parsed list.
                typeArraySelected.clear();
                typeArraySelected.addAll(itemList);
            } else if (mImgSquareAdd == viewEditting || mBtnSquareReselect == viewEditting) {
                squareArraySelected.clear();
                squareArraySelected.addAll(itemList);
            }
            setupData();
        }
    }
    //endregion
}
