// Stand-in for the NetEase IM UIKit's one-to-one chat screen, in its plainest form: a title row with
// the peer's account and the buttons of the app's P2P customization, the messages of the session
// (reading them clears their unread count; a location message opens the map through the app's
// location provider), a text field with 发送, and 位置, which asks the app's location provider for a
// point and sends it.
package com.netease.nim.uikit.api;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.netease.nim.uikit.api.model.session.SessionCustomization;
import com.netease.nimlib.sdk.StubImServer;

public class P2PSessionActivity extends Activity {

    public static final String EXTRA_ACCOUNT = "account";

    private String peer;
    private LinearLayout messages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        peer = getIntent().getStringExtra(EXTRA_ACCOUNT);
        int pad = (int) (8 * getResources().getDisplayMetrics().density);

        LinearLayout title = new LinearLayout(this);
        title.setGravity(Gravity.CENTER_VERTICAL);
        title.setPadding(pad, pad, pad, pad);
        TextView name = new TextView(this);
        name.setText(peer);
        name.setTextSize(18);
        title.addView(name, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        SessionCustomization customization = NimUIKit.p2pCustomization;
        if (customization != null && customization.buttons != null) {
            for (final SessionCustomization.OptionsButton option : customization.buttons) {
                ImageView button = new ImageView(this);
                button.setImageResource(option.iconId);
                button.setBackgroundColor(0xFF3F51B5);
                button.setOnClickListener(v -> option.onClick(this, v, peer));
                title.addView(button, new LinearLayout.LayoutParams(pad * 4, pad * 4));
            }
        }

        messages = new LinearLayout(this);
        messages.setOrientation(LinearLayout.VERTICAL);
        messages.setPadding(pad, pad, pad, pad);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(messages);

        LinearLayout input = new LinearLayout(this);
        final EditText text = new EditText(this);
        input.addView(text, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        Button send = new Button(this);
        send.setText("发送");
        send.setOnClickListener(v -> {
            if (text.length() > 0) {
                StubImServer.send(peer, text.getText().toString(), null, 0, 0);
                text.setText("");
                showMessages();
            }
        });
        input.addView(send);
        Button location = new Button(this);
        location.setText("位置");
        location.setOnClickListener(v -> NimUIKit.locationProvider.requestLocation(this, (longitude, latitude, address) -> {
            StubImServer.send(peer, "[位置]", address, longitude, latitude);
            showMessages();
        }));
        input.addView(location);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(title);
        root.addView(scroll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        root.addView(input);
        setContentView(root);
    }

    /**
     * Messages are reloaded only here and after this screen sends one, so a message arriving while
     * the screen is open shows at the next resume, unlike the UIKit's chat screen, which adds
     * incoming messages as they come.
     */
    @Override
    protected void onResume() {
        super.onResume();
        showMessages();
    }

    private void showMessages() {
        messages.removeAllViews();
        for (final StubImServer.Message message : StubImServer.read(peer)) {
            TextView line = new TextView(this);
            line.setGravity(peer.equals(message.from) ? Gravity.START : Gravity.END);
            if (message.address == null) {
                line.setText(message.content);
            } else {
                line.setText(message.content + " " + message.address);
                line.setOnClickListener(v -> NimUIKit.locationProvider.openMap(this, message.longitude, message.latitude, message.address));
            }
            messages.addView(line);
        }
    }
}
