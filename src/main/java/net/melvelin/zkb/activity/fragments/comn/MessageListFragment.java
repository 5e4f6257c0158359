/*
 * Shows the user's messages in a paged list with pull-to-refresh and load-more, and lets single
 * entries be opened or deleted. Pages from /message/getMessage are appended to mMessageDataArray,
 * which is handed to the adapter when it is first created, and each change to the list is followed
 * by notifyDataSetChanged. PAGE_NUM_CURRENT is reset by refresh, raised by load-more and lowered
 * again after a failed page. Tapping an entry opens MessageDetailFragment with the entry as JSON;
 * tapping its delete view asks for confirmation first.
 */
package net.melvelin.zkb.activity.fragments.comn;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.gson.reflect.TypeToken;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.melvelin.coproject.component.MessageBean;
import net.melvelin.coproject.utils.GsonUtils;
import net.melvelin.coproject.utils.https.OkHttpApiCallback;
import net.melvelin.coproject.utils.https.OkHttpApiResponse;
import net.melvelin.zkb.R;
import net.melvelin.zkb.activity.MainBusiActivity;
import net.melvelin.zkb.activity.base.BaseFragment;
import net.melvelin.zkb.component.MessageAdapter;
import net.melvelin.zkb.component.listener.RecyclerItemClickedListener;
import net.melvelin.zkb.utils.Constants;
import net.melvelin.zkb.utils.https.OkHttpApiManager;

public class MessageListFragment extends BaseFragment implements RecyclerItemClickedListener {

    LinearLayout mLayoutNodata;
    RecyclerView mRecyclerMessageList;
    MessageAdapter mMessageDataAdapter;
    SmartRefreshLayout mRefreshLayout;

    /**
     * Page number sent with the next request as the page parameter; starts at
     * Constants.PAGE_NUM_DEFAULT.
     */
    int PAGE_NUM_CURRENT = Constants.PAGE_NUM_DEFAULT;
    /**
     * Messages loaded so far across pages, emptied by refresh and shrunk by deletes.
     */
    ArrayList<MessageBean> mMessageDataArray = new ArrayList<MessageBean>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_common_message_list, container, false);

        mLayoutNodata = (LinearLayout) root.findViewById(R.id.mLayoutNodata);
        mRecyclerMessageList = (RecyclerView) root.findViewById(R.id.mRecyclerMessageList);

        mRecyclerMessageList.setLayoutManager(new LinearLayoutManager(getBaseActivity()));

        mRefreshLayout = (SmartRefreshLayout) root.findViewById(R.id.mRefreshLayout);
        return root;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        requestMessageList();
        setupListener();
    }

    @Override
    public void onRecyclerItemClicked(View view, int id, final int position) {
        // A tap on the delete view only asks for confirmation; the captured position is deleted
        // after the user confirms.
        if (id == R.id.mTxtMessageDelete) {
            getBaseActivity().alertConfirm("确定删除此消息?", null, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    requestMessageDelete(position);
                }
            });
            return;
        }

        // Any other tap opens the detail screen with the message as JSON, then marks the local
        // copy read with "1" so the list shows it as read without reloading.
        MainBusiActivity.Jump(getBaseActivity(), MessageDetailFragment.class, "消息详情", GsonUtils.toJson(mMessageDataArray.get(position)));

        mMessageDataArray.get(position).setIs_read("1");
        mMessageDataAdapter.notifyDataSetChanged();
    }


    private void setupListener() {
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                mMessageDataArray.clear();
                // the adapter is only created after the first successful load
                if (mMessageDataAdapter != null) {
                    mMessageDataAdapter.notifyDataSetChanged();
                }
                PAGE_NUM_CURRENT = Constants.PAGE_NUM_DEFAULT;
                // The refresh animation is finished at once, before the request returns.
                refreshLayout.finishRefresh(0);
                requestMessageList();
            }
        });

        mRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Each load-more asks for the next page, e.g. after page 1 it requests page 2,
                // with the size fixed at Constants.PAGE_SIZE_DEFAULT.
                PAGE_NUM_CURRENT++;
                refreshLayout.finishLoadmore(0);
                requestMessageList();
            }
        });
    }

    private void requestMessageList() {
        Map<String, String> bundle = new HashMap<String, String>(2);
        bundle.put("page", String.valueOf(PAGE_NUM_CURRENT));
        bundle.put("size", Constants.PAGE_SIZE_DEFAULT);

        OkHttpApiManager.postRequest(getBaseActivity(), "/message/getMessage", bundle, new OkHttpApiCallback() {
            @Override
            public void call(OkHttpApiResponse evt) {
                if ("1".equalsIgnoreCase(evt.getStatus())) {
                    // The messages field is turned back into JSON and parsed again to get typed
                    // MessageBean objects out of the generic data map.
                    ArrayList<MessageBean> objects = GsonUtils.fromJson(GsonUtils.toJson(
                            evt.getData().get("messages")), new TypeToken<ArrayList<MessageBean>>() {
                    });
                    mMessageDataArray.addAll(objects);

                    try {
                        // The no-data view shows only when nothing is held. Load-more stays on
                        // while fewer than 1000 messages are held, e.g. 990 keeps it on and 1000
                        // turns it off.
                        mLayoutNodata.setVisibility(
                                mMessageDataArray == null || mMessageDataArray.size() == 0
                                        ? View.VISIBLE : View.GONE);

                        mRefreshLayout.setEnableLoadMore(
                                mMessageDataArray.size() < Integer.parseInt("1000"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The adapter is built on the first successful page, with this fragment as
                    // click listener; later pages only refresh it.
                    if (mMessageDataAdapter == null) {
                        mMessageDataAdapter = new MessageAdapter(getBaseActivity(), mMessageDataArray);
                        mMessageDataAdapter.setOnItemClickedListener(MessageListFragment.this);
                        mRecyclerMessageList.setAdapter(mMessageDataAdapter);
                    } else {
                        mMessageDataAdapter.notifyDataSetChanged();
                    }
                } else {
                    // the failed page is asked for again by the next load-more
                    if (PAGE_NUM_CURRENT > 1) {
                        PAGE_NUM_CURRENT--;
                    }
                    // On failure the empty view appears only if nothing was loaded before, so
                    // earlier pages stay visible.
                    if (mMessageDataArray.size() == 0) {
                        mLayoutNodata.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    /**
     * position is the index at click time; on a status of "1" that entry is removed locally,
     * otherwise the server's error code and message are shown.
     */
    private void requestMessageDelete(final int position) {
        Map<String, String> bundle = new LinkedHashMap<String, String>();
        bundle.put("msg_id", mMessageDataArray.get(position).getId());

        OkHttpApiManager.postRequest(getBaseActivity(), "/message/delMessage", bundle, new OkHttpApiCallback() {
            @Override
            public void call(OkHttpApiResponse evt) {
                if ("1".equalsIgnoreCase(evt.getStatus())) {
                    mMessageDataArray.remove(position);
                    mMessageDataAdapter.notifyDataSetChanged();
                } else {
                    getBaseActivity().alertNetworkError(evt.getErrorCode(), evt.getErrorMsg());
                }
            }
        });
    }

}
