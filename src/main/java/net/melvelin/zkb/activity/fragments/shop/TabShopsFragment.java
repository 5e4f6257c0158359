/*
 * Shows a paged list of shops with pull-to-refresh and load-more, and opens a shop detail screen
 * when a row is tapped. onCreateView binds the views, then onActivityCreated builds the adapter
 * over mDataList, wires the refresh listeners and fetches the first page. Each fetch sends the
 * current location when one is known, plus the cursor kept in mListViewStartIndex. The callback
 * appends the rows, stores the next cursor, enables load-more only when the server reports another
 * page, and shows the empty view when no rows exist. A refresh resets the cursor and the list
 * before fetching again.
 */
package net.melvelin.zkb.activity.fragments.shop;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import net.melvelin.coproject.component.ShopListBean;
import net.melvelin.coproject.component.base.ModelListCallback;
import net.melvelin.zkb.R;
import net.melvelin.zkb.activity.MainBusiActivity;
import net.melvelin.zkb.activity.base.BaseFragment;
import net.melvelin.zkb.component.ShopListAdapter;
import net.melvelin.zkb.component.listener.RecyclerItemClickedListener;
import net.melvelin.zkb.component.model.ShopModel;

public class TabShopsFragment extends BaseFragment implements RecyclerItemClickedListener {

    LinearLayout mLayoutNodata;
    RefreshLayout mRefreshLayout;

    RecyclerView mListView;
    ShopListAdapter mAdapter;
    /**
     * The same list instance is handed to the adapter and appended to in requestShopsList, so rows
     * are added and cleared in place.
     */
    List<ShopListBean> mDataList = new ArrayList<>();
    /**
     * Paging cursor returned by the previous response; null asks for the first page, as on the
     * first load and after a refresh.
     */
    String mListViewStartIndex;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tab_shops, container, false);
        mLayoutNodata = (LinearLayout) view.findViewById(R.id.mLayoutNodata);
        mRefreshLayout = (RefreshLayout) view.findViewById(R.id.mRefreshLayout);

        mListView = (RecyclerView) view.findViewById(R.id.mRecyclerView);
        mListView.setLayoutManager(new LinearLayoutManager(getBaseActivity()));
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Load-more stays off until a response reports that a next page exists.
        mRefreshLayout.setEnableLoadMore(false);

        mAdapter = new ShopListAdapter(getBaseActivity(), mDataList);
        mAdapter.setOnItemClickedListener(this);
        mListView.setAdapter(mAdapter);

        setupListeners();
        requestShopsList();
    }

    @Override
    public void onRecyclerItemClicked(View view, int resId, int position) {
        // The position indexes mDataList, so the clicked row's shop id is what the detail screen
        // receives.
        MainBusiActivity.Jump(getBaseActivity(), ShopDetailFragment.class, "门店详情", mDataList.get(position).getShop().getShopId());
    }

    private void setupListeners() {
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Cursor and rows are cleared before the request, so the fresh first page replaces
                // the old rows instead of being appended after them.
                mListViewStartIndex = null;
                mDataList.clear();
                mAdapter.notifyDataSetChanged();

                requestShopsList();

                // The refresh indicator is finished with a 400 delay right after the request
                // starts, not when the response arrives.
                refreshLayout.finishRefresh(400);
            }
        });

        mRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Uses the stored cursor, so the next page is appended after the rows already
                // shown.
                requestShopsList();

                refreshLayout.finishLoadMore(400);
            }
        });
    }

    private void requestShopsList() {
        // Both coordinates stay null when the application has no current location, and the request
        // is still sent.
        String longitude = null;
        String latigude = null;
        if (null != getBaseActivity().getNaApplication().getCurrentLocation()) {
            longitude = getBaseActivity().getNaApplication().getCurrentLocation().getLongitude();
            latigude = getBaseActivity().getNaApplication().getCurrentLocation().getLatigude();
        }

        ShopModel.list(getBaseActivity(), longitude, latigude, mListViewStartIndex, new ModelListCallback<ShopListBean>() {
            @Override
            public void call(List<ShopListBean> rv_list, String rv_start_index, boolean rv_has_next) {
                mListViewStartIndex = rv_start_index;
                mDataList.addAll(rv_list);
                mAdapter.notifyDataSetChanged();

                // Auto load-more is switched off after every response, so each further page needs
                // an explicit load-more gesture.
                mRefreshLayout.setEnableLoadMore(rv_has_next);
                mRefreshLayout.setEnableAutoLoadMore(false);

                // Checks the whole accumulated list, so an empty later page does not bring back
                // the empty view once rows exist.
                mLayoutNodata.setVisibility(mDataList.size() == 0 ? View.VISIBLE : View.GONE);
            }
        });
    }
}
