/*
 * Lists messages in a RecyclerView, one row per MessageBean from layout_list_item_message. Each
 * MessageViewHolder looks up the title and status views once. It reports taps on the row and on
 * its delete view through the same shared listener. onBindViewHolder sets the title and shows or
 * hides the status view by read state. The caller tells the two taps apart by the view id passed
 * to the listener.
 */
package net.melvelin.zkb.component;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import net.melvelin.coproject.component.MessageBean;
import net.melvelin.zkb.R;
import net.melvelin.zkb.component.listener.RecyclerItemClickedListener;

public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.MessageViewHolder> {
    private Context mContext;
    private ArrayList<MessageBean> mDataset;
    private RecyclerItemClickedListener OnItemClickedListener;
    public void setOnItemClickedListener(RecyclerItemClickedListener listener) {
        this.OnItemClickedListener = listener;
    }

    public class MessageViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public TextView status;

        public MessageViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.mTxtMessageTitle);
            status = (TextView) view.findViewById(R.id.mTxtMessageStatus);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (OnItemClickedListener != null) {
                        OnItemClickedListener.onRecyclerItemClicked(view, v.getId(),
                                MessageViewHolder.this.getLayoutPosition());
                    }
                }
            });
            // A tap on the delete view goes to the same callback with the delete view's id. It
            // still passes the row view, so the id is the only way to tell it from a row tap.
            view.findViewById(R.id.mTxtMessageDelete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (OnItemClickedListener != null) {
                        OnItemClickedListener.onRecyclerItemClicked(view, v.getId(),
                                MessageViewHolder.this.getLayoutPosition());
                    }
                }
            });
        }
    }

    public MessageAdapter(Context mContext, ArrayList<MessageBean> mDataset) {
        this.mContext = mContext;
        this.mDataset = mDataset;
    }

    @Override
    public MessageViewHolder onCreateViewHolder(ViewGroup parent, int itemType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_list_item_message, parent, false);
        return new MessageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MessageViewHolder holder, int position) {
        holder.title.setText(mDataset.get(position).getTitle());
        // Only the exact string "1" counts as read and hides the status view. "0", null or any
        // other value shows it. Both branches set visibility, so a reused row never keeps the
        // previous message's state.
        if ("1".equals(mDataset.get(position).getIs_read())) {
            holder.status.setVisibility(View.GONE);
        } else {
            holder.status.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as no rows.
        return mDataset == null ? 0 : mDataset.size();
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

}
