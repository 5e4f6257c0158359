/*
 * Shows the complaints filed against one order and lets the user start a new one. initialize reads
 * the order ID from the host activity, registers this fragment on the "RECEIVER_DISPATCH_PAIDAN"
 * channel, builds the list adapter and calls requestComplaintList. requestComplaintList posts the
 * order ID and, on status "1", replaces listData, redraws the rows and sets the add button and the
 * empty view. Pull-to-refresh calls requestComplaintList again, and FragSubmitComplaint broadcasts
 * on the same channel naming it after a submit. The add button opens FragSubmitComplaint for the
 * same order.
 */
package net.melvelin.zkb.activity.fragments.order;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.google.gson.reflect.TypeToken;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.melvelin.baselibrary.utils.C;
import net.melvelin.baselibrary.utils.T;
import net.melvelin.coproject.utils.GsonUtils;
import net.melvelin.coproject.utils.https.OkHttpApiCallback;
import net.melvelin.coproject.utils.https.OkHttpApiResponse;
import net.melvelin.zkb.R;
import net.melvelin.zkb.activity.MainBusiActivity;
import net.melvelin.zkb.activity.base.BaseFragment;
import net.melvelin.zkb.component.ComplaintInfoBean;
import net.melvelin.zkb.utils.ReceiverUtils;
import net.melvelin.zkb.utils.https.OkHttpApiManager;

public class FragComplaintsList extends BaseFragment
{
    @BindView(R.id.lv_complaints)
    RecyclerView lv_complaints;
    @BindView(R.id.btn_add)
    Button     btn_add;
    @BindView(R.id.rl_content)
    RefreshLayout rl_content;
    @BindView(R.id.llEmpty)
    LinearLayout  llEmpty;

    /**
     * Set in onCreateView and released in onDestroyView; calling unbind a second time throws.
     */
    Unbinder unbinder;
    /**
     * Reads listData directly, so each change to listData needs a notifyDataSetChanged call before
     * the rows match it.
     */
    RecyclerView.Adapter<ComplaintInfoVH> adapter;
    List<ComplaintInfoBean>               listData;
    /**
     * Result of the last successful list request; it only decides whether btn_add shows.
     */
    private boolean canComplain;
    /**
     * Taken from the host activity in initialize; every list request posts it as order_id.
     */
    private String  orderID;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(getLayoutId(), container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Nulls the bound view fields once the fragment's views are gone, after the superclass has
        // finished its own teardown.
        unbinder.unbind();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // The views are already bound here, because onCreateView ran ButterKnife.bind first.
        initialize();
    }

    private void initialize()
    {
        orderID = getBaseActivity().getID();
        // Without an order ID no request can be built, so the screen shows a message and closes
        // after 400 ms. Returning here also skips the adapter setup and the receiver registration.
        if (C.isEmpty(orderID))
        {
            getBaseActivity().alertMessage("读取错误");
            getBaseActivity().delayFinish(400L);
            return;
        }
        // Lets a broadcast on this channel reach the fragment; FragSubmitComplaint sends one
        // naming requestComplaintList after a successful submit. onDestroy removes it under the
        // same name.
        ReceiverUtils.registReceiver(getBaseActivity(), this, "RECEIVER_DISPATCH_PAIDAN");
        listData = new ArrayList<>();
        adapter = new RecyclerView.Adapter<ComplaintInfoVH>()
        {
            @NonNull
            @Override
            public ComplaintInfoVH onCreateViewHolder(@NonNull ViewGroup viewGroup, int i)
            {
                View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_complaint_listitem, viewGroup, false);
                return new ComplaintInfoVH(view);
            }

            @Override
            public void onBindViewHolder(@NonNull ComplaintInfoVH holder, int i)
            {
                ComplaintInfoBean item = listData.get(i);
                holder.tv_status.setText(item.getStatusText());
                // Status 1 shows in orange, and any other status shows in green.
                holder.tv_status.setTextColor(getContext().getResources().getColor(item.getStatus() == 1 ? R.color.colorFF9900 : R.color.green_339900));

                // 回复内容
                holder.ll_reply.setVisibility(item.getStatus() == 1 ? View.GONE : View.VISIBLE);
                // The reply block is hidden while status is 1. Inside the block, the reply line
                // hides itself when the reply is empty, even though its text always carries the
                // prefix.
                holder.tv_reply.setText("官方回复:" + item.getReply());
                holder.tv_reply.setVisibility(C.isEmpty(item.getReply()) ? View.GONE : View.VISIBLE);
                holder.tv_replytime.setText(item.getHandleTime());
                // 处理结果
                String handErrorColor = "FF9900";
                // Handling types 11 and 21 switch the result colour from orange to red. For
                // example, type 21 gives #F33733 and type 5 keeps #FF9900.
                if (item.getHandleType() == 11 || item.getHandleType() == 21)
                {
                    handErrorColor = "F33733";
                }
                // Produces text like 处理结果:<font color="#F33733">…, which Html.fromHtml renders in
                // that colour. The server's text is an argument, so a % in it shows as it is.
                String format = String.format("处理结果:<font color=\"#%s\">%s", handErrorColor, item.getHandleTypeText());
                holder.tv_handle.setText(Html.fromHtml(format));
                // Hidden when the handling text is empty, because the prefix would otherwise show
                // alone.
                holder.tv_handle.setVisibility(C.isEmpty(item.getHandleTypeText()) ? View.GONE : View.VISIBLE);
                // 投诉内容
                holder.tv_complaint_content.setText("投诉内容:" + item.getContent());
                holder.tv_complaint_content.setVisibility(C.isEmpty(item.getContent()) ? View.GONE : View.VISIBLE);
                holder.tv_createtime.setText(item.getCreateTime());
                // Unlike the content and handling lines, the type line has no empty check and
                // always shows.
                holder.tv_complaint_type.setText("投诉类型:" + item.getTypeText());
            }

            @Override
            public int getItemCount()
            {
                return listData.size();
            }
        };
        rl_content.setOnRefreshListener(new OnRefreshListener()
        {
            @Override
            public void onRefresh(RefreshLayout refreshlayout)
            {
                // The spinner closes after 400 ms whatever state the request is in; the rows
                // redraw only when the response arrives.
                requestComplaintList(null);
                refreshlayout.finishRefresh(200 * 2);
            }
        });
        lv_complaints.setAdapter(adapter);
        lv_complaints.setLayoutManager(new LinearLayoutManager(getBaseActivity()));
        // This is the first load; the list stays empty until the response comes back.
        requestComplaintList(null);
    }

    public void requestComplaintList(String order)
    {
        Map<String, String> params = new HashMap<>();
        params.put("order_id", orderID);
        OkHttpApiManager.postRequest(getBaseActivity(), "/order/complain/list/", params, true, new OkHttpApiCallback()
        {
            @Override
            public void call(OkHttpApiResponse response)
            {
                // Status "1", compared without regard to case, means success; any other status
                // ends the screen.
                if ("1".equalsIgnoreCase(response.getStatus()))
                {
                    listData.clear();
                    // The complains value is turned back into JSON text and parsed as
                    // ComplaintInfoBean objects, so the old rows are replaced rather than added
                    // to.
                    String object = GsonUtils.toJson(response.getData().get("complains"));
                    listData.addAll(GsonUtils.fromJson(object, new TypeToken<Collection<ComplaintInfoBean>>()
                    {
                    }));

                    adapter.notifyDataSetChanged();
                    // canComplain is true only when the JSON text of the canComplain value is
                    // exactly 1.
                    canComplain = GsonUtils.toJson(response.getData().get("canComplain")).equals("1");
                    if (canComplain)
                    {
                        btn_add.setVisibility(View.VISIBLE);
                        // With no earlier complaints the button starts a first one; otherwise it
                        // files another.
                        btn_add.setText(listData.isEmpty() ? "发起投诉" : "重新投诉");
                    } else
                    {
                        btn_add.setVisibility(View.GONE);
                    }
                    // The empty view shows only after a successful reply with no rows.
                    llEmpty.setVisibility(listData.isEmpty() ? View.VISIBLE : View.GONE);
                } else
                {
                    T.s("读取错误");
                    // A failed load closes the whole host activity, not just this list.
                    getBaseActivity().finish();
                }
            }
        });
    }

    /**
     * Holds each row's child views, looked up once when the row is inflated, so onBindViewHolder
     * only sets text, colour and visibility.
     */
    public static class ComplaintInfoVH extends RecyclerView.ViewHolder
    {
        ImageView  img_reply_icon;
        ImageView  img_complaint_icon;
        TextView   tv_status;
        TextView   tv_handle;
        TextView   tv_reply;
        TextView   tv_replytime;
        TextView   tv_complaint_type;
        TextView   tv_complaint_content;
        TextView   tv_createtime;
        LinearLayout ll_reply;

        public ComplaintInfoVH(@NonNull View itemView)
        {
            super(itemView);
            img_reply_icon = (ImageView) itemView.findViewById(R.id.img_reply_icon);
            img_complaint_icon = (ImageView) itemView.findViewById(R.id.img_complaint_icon);
            tv_status = (TextView) itemView.findViewById(R.id.tv_status);
            tv_handle = (TextView) itemView.findViewById(R.id.tv_handle);
            tv_reply = (TextView) itemView.findViewById(R.id.tv_reply);
            tv_replytime = (TextView) itemView.findViewById(R.id.tv_replytime);
            tv_complaint_type = (TextView) itemView.findViewById(R.id.tv_complaint_type);
            tv_complaint_content = (TextView) itemView.findViewById(R.id.tv_complaint_content);
            tv_createtime = (TextView) itemView.findViewById(R.id.tv_createtime);
            ll_reply = (LinearLayout) itemView.findViewById(R.id.ll_reply);
        }
    }

    /**
     * Opens FragSubmitComplaint in MainBusiActivity with the title 投诉 and the ID from getID.
     * FragSubmitComplaint then reads its own order ID through getID.
     */
    @OnClick(R.id.btn_add)
    void addComplaint()
    {
        // 转发到 FragSubmitComplaint 进行投诉
        MainBusiActivity.Jump(getBaseActivity(), FragSubmitComplaint.class, "投诉", getBaseActivity().getID(), "");
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Removes the registration made in initialize, using the same channel name.
        ReceiverUtils.unRegistReceiver(getBaseActivity(), this, "RECEIVER_DISPATCH_PAIDAN");
    }

    private int getLayoutId()
    {
        return R.layout.frag_complaint_list;
    }
}
