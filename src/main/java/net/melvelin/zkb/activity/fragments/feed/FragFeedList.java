/*
 * Shows a paged, pull-to-refresh list of feed entries fetched from the server, and each row opens
 * a detail screen. ButterKnife binds the three views when the view is created and clears them when
 * it is destroyed. initialize then sets up an adapter over listData, attaches the refresh and
 * load-more listeners, and asks for the first page. Every page goes through requestFeedList, which
 * posts start, a fixed type and the page size, appends the rows it gets back, and takes the next
 * start and the more flag from the reply. A refresh sets start back to 0, which makes
 * requestFeedList empty the list before it asks again.
 */
package net.melvelin.zkb.activity.fragments.feed;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.reflect.TypeToken;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.melvelin.baselibrary.utils.T;
import net.melvelin.coproject.utils.GsonUtils;
import net.melvelin.coproject.utils.https.OkHttpApiCallback;
import net.melvelin.coproject.utils.https.OkHttpApiResponse;
import net.melvelin.zkb.R;
import net.melvelin.zkb.activity.IndexActivity;
import net.melvelin.zkb.activity.base.BaseFragment;
import net.melvelin.zkb.component.FeedBean;
import net.melvelin.zkb.utils.Constants;
import net.melvelin.zkb.utils.https.OkHttpApiManager;

public class FragFeedList extends BaseFragment {

    @BindView(R.id.lv_feeds)
    RecyclerView lv_feeds;
    /**
     * Also works as the alive marker for the network callback: the binding sets it to null on
     * unbind, and the callback returns early when it is null.
     */
    @BindView(R.id.rl_content)
    RefreshLayout rl_content;
    @BindView(R.id.ll_nodata)
    LinearLayout ll_nodata;

    /**
     * Returned by ButterKnife.bind and used once in onDestroyView; a second unbind would throw
     * from the binding.
     */
    Unbinder unbinder;

    /**
     * Rows shown by the adapter, in server order; created in initialize, cleared by a request made
     * while start is 0, and only appended to otherwise.
     */
    List<FeedBean> listData;

    RecyclerView.Adapter<FeedVH> adapter;

    int more = 0;// 0停止，1继续
    /**
     * Offset sent as the "start" parameter, where 0 means the first page; after each successful
     * page it is replaced by the "start" value in the reply, not computed here.
     */
    int start = 0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // getLayoutId is protected, so a subclass can change the layout; bind must run here
        // because initialize reads the bound views in onViewCreated.
        View v = inflater.inflate(getLayoutId(), container, false);
        unbinder = ButterKnife.bind(this, v);
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After this the bound fields are null, and a request still in flight sees rl_content as
        // null and drops its result.
        unbinder.unbind();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs after onCreateView, so the bound views already exist when initialize uses them.
        initialize();
    }

    protected void initialize() {

        lv_feeds.setLayoutManager(new LinearLayoutManager(getBaseActivity()));
        listData = new ArrayList<FeedBean>();

        // The adapter reads listData directly, so each change to the list must be followed by a
        // notify call to keep the rows in step.
        adapter = new RecyclerView.Adapter<FeedVH>() {
            @NonNull
            @Override
            public FeedVH onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
                return new FeedVH(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_feed_listitem, viewGroup, false));
            }

            @Override
            public void onBindViewHolder(@NonNull FeedVH feedVH, int i) {
                feedVH.bindData(listData.get(i));
                // Hides the divider under the last row only; with 3 rows, row 2 has none. The
                // notifyDataSetChanged after each page rebinds the old last row, so it gets its
                // divider back.
                feedVH.divider.setVisibility(i == listData.size() - 1 ? View.GONE : View.VISIBLE);
                feedVH.ll_item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Sends the feed id as a string and the whole bean serialized to JSON as
                        // the second payload.
                        FeedDatailActivity.Jump(getBaseActivity(), listData.get(i).getFeedId() + "", GsonUtils.toJson(listData.get(i)));
                    }
                });
            }

            @Override
            public int getItemCount() {
                return listData.size();
            }
        };

        lv_feeds.setAdapter(adapter);

        rl_content.setOnRefreshListener(new OnRefreshListener() {

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Resetting start to 0 makes requestFeedList clear the list, and it makes any
                // reply to an earlier page fail the from check.
                start = 0;
                more = 0;
                requestFeedList(null);
                // The header closes on a 400 ms delay, not when the reply arrives.
                refreshLayout.finishRefresh(400);
            }
        });

        rl_content.setOnLoadMoreListener(new OnLoadMoreListener() {

            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Continues from the start of the last successful reply; load-more is enabled only
                // while the server reports more as 1.
                requestFeedList(null);
                refreshLayout.finishLoadMore(400);

            }
        });

        // First page, requested when the view is created.
        requestFeedList(null);
    }

    /**
     * pickid is never read. The method appends one page to listData, clearing it first when start
     * is 0 so a refresh replaces the rows instead of appending to them; the adapter learns of the
     * clearing at once, so no row binds or opens an index that is gone.
     */
    private void requestFeedList(String pickid) {

        //清除请求记录 用于搜索分页
        if (start == 0) {
            listData.clear();
            adapter.notifyDataSetChanged();
        }

        // Captured so the callback can tell whether start changed while the request was out; a
        // load-more sent with start 20 whose reply arrives after a refresh reset start to 0 is
        // dropped.
        final int from = start;
        Map<String, String> params = new HashMap<String, String>();
        params.put("type", "2");
        params.put("start", start + "");
        params.put("size", Constants.PAGE_SIZE_DEFAULT);

        // Casts the host to IndexActivity, so this fragment must be attached to one.
        OkHttpApiManager.postRequest(((IndexActivity)getActivity()), "/feed/list/", params, false, new OkHttpApiCallback() {
                    @Override
                    public void call(OkHttpApiResponse response) {
                        // The view was destroyed (its fields unbound) while the request was out.
                        if (rl_content == null) return;
                        // A page asked for before a refresh reset start belongs to the old list.
                        if (from != start) return;
                        String status = response.getStatus();
                        // Only status "1", compared case-insensitively, counts as success. Any
                        // other status shows an error toast; the tab host stays open.
                        if ("1".equalsIgnoreCase(status)) {
                            // The "feeds" value is serialized back to JSON and parsed as a
                            // collection of FeedBean, which turns whatever the response map holds
                            // into typed beans.
                            String feeds = GsonUtils.toJson(response.getData().get("feeds"));
                            listData.addAll(GsonUtils.fromJson(feeds, new TypeToken<Collection<FeedBean>>() {
                            }));
                            adapter.notifyDataSetChanged();

                            // more and start are turned into JSON and parsed as int, so each must
                            // serialize to a plain integer such as 20, or parseInt throws
                            // NumberFormatException.
                            more = Integer.parseInt(GsonUtils.toJson(response.getData().get("more")));
                            start = Integer.parseInt(GsonUtils.toJson(response.getData().get("start")));
                            // Load-more stays possible only while more is 1; any other value turns
                            // it off until a later reply sets it again.
                            rl_content.setEnableLoadMore(more == 1 ? true : false);
                            rl_content.setEnableAutoLoadMore(true);

                            // The empty notice shows only when the list is still empty after this
                            // page, for example when the first page has no feeds.
                            ll_nodata.setVisibility(listData.size() == 0 ? View.VISIBLE : View.GONE);
                        } else {
                            T.s("读取错误");
                        }

                    }
                }
        );
    }

    protected int getLayoutId() {
        return R.layout.frag_feed_list;
    }


    /**
     * Looks each row view up once by id; bindData then fills them from one FeedBean.
     */
    class FeedVH extends RecyclerView.ViewHolder {

        ImageView img_preview;
        ImageView img_icon;
        TextView tv_author;
        TextView tv_title;
        TextView tv_time;
        TextView tv_view_count;
        View divider;
        LinearLayout ll_item;

        public FeedVH(View view) {
            super(view);

            img_preview = (ImageView) view.findViewById(R.id.img_preview);
            img_icon = (ImageView) view.findViewById(R.id.img_icon);
            tv_author = (TextView) view.findViewById(R.id.tv_author);
            tv_title = (TextView) view.findViewById(R.id.tv_title);
            tv_time = (TextView) view.findViewById(R.id.tv_time);
            tv_view_count = (TextView) view.findViewById(R.id.tv_view_count);
            divider = view.findViewById(R.id.divider);
            ll_item = (LinearLayout) view.findViewById(R.id.ll_item);
        }

        public void bindData(FeedBean bean) {
            // Shows the author nick after a fixed label and the read count before a fixed suffix;
            // getSender and getContent must not be null.
            tv_author.setText("本期讲师:" + bean.getSender().getNick());
            tv_title.setText(bean.getContent().getTitle());
            tv_time.setText(bean.getCreateTime());
            tv_view_count.setText(bean.getReadCount() + "次观看");
            // Both images load through Glide tied to the host activity and are cropped to circles:
            // the avatar into img_icon and the cover into img_preview.
            Glide.with(FragFeedList.this.getActivity()).load(bean.getSender().getAvatar())
                    .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                    .into(img_icon);
            Glide.with(FragFeedList.this.getActivity()).load(bean.getContent().getCover())
                    .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                    .into(img_preview);
        }


    }
}
