/*
 * Shows one message passed in as JSON through the activity's data string, then reports to the
 * server that it was opened. The MessageBean is parsed in onActivityCreated and kept in message,
 * which requestMessageStatusUpdate reads for msg_id, so the status call has to follow the parse.
 */
package net.melvelin.zkb.activity.fragments.comn;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;

import java.util.LinkedHashMap;
import java.util.Map;

import net.melvelin.coproject.component.MessageBean;
import net.melvelin.coproject.utils.GsonUtils;
import net.melvelin.coproject.utils.https.OkHttpApiCallback;
import net.melvelin.coproject.utils.https.OkHttpApiResponse;
import net.melvelin.zkb.R;
import net.melvelin.zkb.activity.base.BaseFragment;
import net.melvelin.zkb.utils.https.OkHttpApiManager;

//站内信详情
public class MessageDetailFragment extends BaseFragment {

    TextView mTxtMessageContent, mTxtMessageTitle, mTxtMessageDate;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_common_message_detail, container, false);

        mTxtMessageContent = (TextView) root.findViewById(R.id.mTxtMessageContent);
        mTxtMessageTitle = (TextView) root.findViewById(R.id.mTxtMessageTitle);
        mTxtMessageDate = (TextView) root.findViewById(R.id.mTxtMessageDate);
        return root;
    }

    /**
     * Null until onActivityCreated parses the activity data.
     */
    MessageBean message = null;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        message = GsonUtils.fromJson(getBaseActivity().getData(), new TypeToken<MessageBean>() {
        });

        // Date, content and title are shown as the bean gives them, without any formatting.
        mTxtMessageDate.setText(message.getCreate_time());
        mTxtMessageContent.setText(message.getContent());
        mTxtMessageTitle.setText(message.getTitle());

        requestMessageStatusUpdate();
    }

    private void requestMessageStatusUpdate() {
        Map<String, String> bundle = new LinkedHashMap<String, String>();
        bundle.put("msg_id", message.getId());

        // Posts msg_id to /message/updateStatus; the callback is empty, so the response has no
        // effect on the screen.
        OkHttpApiManager.postRequest(getBaseActivity(), "/message/updateStatus", bundle, false, new OkHttpApiCallback() {
            @Override
            public void call(OkHttpApiResponse evt) {
            }
        });
    }

}
