// Stand-in for the NetEase IM UIKit's list of recent sessions, in its plainest form: a row a session
// of the logged-in account (the peer, the last message, its unread count while there is one), newest
// first, read from StubImServer whenever the list shows and whenever a message comes in. Tapping a row
// opens the chat as NimUIKit.startP2PSession does; the chat's reading clears the unread count.
package com.netease.nim.uikit.business.recent;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.StubImServer;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.List;

public class RecentContactsFragment extends Fragment {

    private LinearLayout rows;
    private final Observer<List<IMMessage>> incoming = messages -> showSessions();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rows = new LinearLayout(getContext());
        rows.setOrientation(LinearLayout.VERTICAL);
        ScrollView scroll = new ScrollView(getContext());
        scroll.addView(rows);
        NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(incoming, true);
        return scroll;
    }

    @Override
    public void onResume() {
        super.onResume();
        showSessions();
    }

    @Override
    public void onDestroyView() {
        NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(incoming, false);
        super.onDestroyView();
    }

    private void showSessions() {
        rows.removeAllViews();
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        for (final StubImServer.Recent session : StubImServer.recent()) {
            LinearLayout row = new LinearLayout(getContext());
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(pad, pad, pad, pad);
            TextView peer = new TextView(getContext());
            peer.setText(session.peer);
            peer.setTextSize(16);
            peer.setTextColor(Color.BLACK);
            peer.setPadding(0, 0, pad, 0);
            row.addView(peer);
            TextView last = new TextView(getContext());
            last.setText(session.last.getContent());
            last.setSingleLine();
            last.setEllipsize(TextUtils.TruncateAt.END);
            row.addView(last, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            TextView unread = new TextView(getContext());
            unread.setText(String.valueOf(session.unread));
            unread.setTextColor(Color.WHITE);
            unread.setBackgroundColor(Color.RED);
            unread.setPadding(pad / 2, 0, pad / 2, 0);
            unread.setVisibility(session.unread > 0 ? View.VISIBLE : View.GONE);
            row.addView(unread);
            row.setOnClickListener(v -> NimUIKit.startP2PSession(getActivity(), session.peer));
            rows.addView(row);
        }
    }
}
