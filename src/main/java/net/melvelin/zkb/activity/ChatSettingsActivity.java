/*
 * Full-screen overlay where the user edits the avatar and nickname shown in chat. On creation it
 * loads the current values from the server and registers a media receiver; a chosen photo path
 * reaches onChaticonSelected, which uploads the photo and keeps the returned URL. Confirming
 * validates both fields, saves them to the server, copies them into the NIM user profile, reloads
 * the details and closes shortly after. Tapping outside the content panel closes the screen.
 */
package net.melvelin.zkb.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.constant.UserInfoFieldEnum;

import java.util.HashMap;
import java.util.Map;

import net.melvelin.baselibrary.dialog.D;
import net.melvelin.baselibrary.utils.T;
import net.melvelin.coproject.component.UserManagerBean;
import net.melvelin.coproject.component.base.ModelCallback;
import net.melvelin.coproject.utils.ValidateUtils;
import net.melvelin.zkb.R;
import net.melvelin.zkb.activity.base.BaseActivity;
import net.melvelin.zkb.component.model.SystemModel;
import net.melvelin.zkb.component.model.UserChainModel;
import net.melvelin.zkb.utils.ReceiverUtils;

public class ChatSettingsActivity extends BaseActivity {
    private View mLayoutBackground;
    private View mLayoutContent;
    private ImageView mImgChatIcon;
    private EditText mEdtChatNickname;
    private Button mBtnConfirm;

    /**
     * Remote URL of the avatar, not a local path. It is set from the loaded details or from an
     * upload result, and confirming is refused while it is null or empty.
     */
    private String mUrlChatIcon = null;

    @BindView(R.id.tv_show_example)
    TextView tvShowExample;
    private D dialog;

    public static void Jump(Context context) {
        Intent intent = new Intent(context, ChatSettingsActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        setContentView(R.layout.activity_chat_settings);
        // Must come after setContentView, because the binding looks up tv_show_example in the
        // inflated window.
        ButterKnife.bind(this);

        setSwipeBackEnable(false);

        mLayoutBackground = findViewById(R.id.mLayoutBackground);
        mLayoutContent = findViewById(R.id.mLayoutContent);
        mImgChatIcon = (ImageView) findViewById(R.id.mImgChatIcon);
        mEdtChatNickname = (EditText) findViewById(R.id.mEdtChatNickname);
        mBtnConfirm = (Button) findViewById(R.id.mBtnConfirm);

        // Undone in onDestroy with the same receiver name.
        ReceiverUtils.registReceiver(getBaseActivity(), this, "RECEIVER_MEDIA_SELECTED");

        requestChatinfo();
        setupListeners();
    }

    @Override
    public void finish() {
        // The exit animation is applied after super.finish, so every close path here, including
        // the background tap, slides out downward.
        super.finish();
        overridePendingTransition(0, R.anim.slide_bottom_out);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ReceiverUtils.unRegistReceiver(getBaseActivity(), this, "RECEIVER_MEDIA_SELECTED");
    }

    private void setupListeners() {

        mEdtChatNickname.setHint("名称建议输入品牌名\n如\"尚高天河店-小明\"");

        tvShowExample.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDemo();
            }
        });
        mLayoutBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // swallow clicks so they don't reach the background
        mLayoutContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        mImgChatIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The string matches the name of onChaticonSelected, the method below that takes
                // the selected path.
                showPhotoActions("onChaticonSelected", true);
            }
        });

        mBtnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestUpdateChatinfo();
            }
        });
    }

    /**
     * Builds the dialog once and reuses it; the title and visibility settings are applied again on
     * each show.
     */
    private void showDemo() {
        if(dialog == null){
            dialog = new D(this).imageDialog("", R.mipmap.bg_show_demo);
            dialog.setCancelable(true);//可取消
            dialog.setCanceledOnTouchOutside(true);//点击外部可取消
            dialog.addNegativeButton("我知道了", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }
        dialog.setMessageVisible(false);
        dialog.setTitleVisible(true);
        dialog.setTitleTextVisible(true);
        dialog.setTitle("装企简称输入示例");//标题
        dialog.setTitleDivideVisible(false);//标题下分割线
        dialog.show();
    }

    /**
     * 接口请求
     */
    private void requestChatinfo() {
        // Fills in only the fields that come back non-empty, so a missing avatar keeps
        // mUrlChatIcon null and the nickname hint stays visible. The cursor is placed at the end
        // of the loaded nickname.
        UserChainModel.managerDetail(getBaseActivity(), new ModelCallback<UserManagerBean>() {
            @Override
            public void call(UserManagerBean model, String msg, String code) {
                if (model != null) {
                    if (!TextUtils.isEmpty(model.getManagerAvatar())) {
                        mUrlChatIcon = model.getManagerAvatar();
                        Glide.with(getBaseActivity().getApplicationContext()).load(mUrlChatIcon).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(mImgChatIcon);
                    }

                    if (!TextUtils.isEmpty(model.getManagerNick())) {
                        mEdtChatNickname.setText(model.getManagerNick());
                        mEdtChatNickname.setSelection(model.getManagerNick().length());
                    }
                }
            }
        });
    }

    /**
     * Each check returns early when its value is empty and passes its prompt text to
     * ValidateUtils. The nickname is read from the field at send time.
     */
    private void requestUpdateChatinfo() {
        if (ValidateUtils.isEmptyString(getBaseActivity(), mUrlChatIcon, "请上传头像"))
            return;

        if (ValidateUtils.isEmptyString(getBaseActivity(), mEdtChatNickname.getText().toString(), "请输入昵称"))
            return;
        Map<String, String> options = new HashMap<>();
        options.put("manager_avatar", mUrlChatIcon);
        options.put("manager_nick", mEdtChatNickname.getText().toString());

        UserChainModel.managerUpdate(getBaseActivity(), options, new ModelCallback<SystemModel>() {
            @Override
            public void call(SystemModel model, String msg, String code) {
                // Only a non-null model counts as success; otherwise nothing more happens here.
                if (model != null) {
                    // The NIM profile gets the same avatar and nickname that were just saved, so
                    // chat shows them at once; the nickname is read from the field again.
                    Map<UserInfoFieldEnum, Object> fields = new HashMap<UserInfoFieldEnum, Object>() {
                        {
                            put(UserInfoFieldEnum.AVATAR, mUrlChatIcon);
                            put(UserInfoFieldEnum.Name, mEdtChatNickname.getText().toString());
                        }
                    };

                    NIMClient.getService(UserService.class).updateUserInfo(fields);
                    // Called with a null callback, so its result is not handled here.
                    UserChainModel.managerDetail(getBaseActivity(), null);

                    T.s("更新成功");
                    // Closes after 400 ms rather than at once.
                    getBaseActivity().delayFinish(400);
                }
            }
        });
    }

    /**
     * Ignores an empty path. When the upload succeeds, the returned URL replaces mUrlChatIcon and
     * is shown cropped to a circle; a failed upload leaves the previous avatar in place.
     */
    public void onChaticonSelected(String selectedPath) {
        if (!TextUtils.isEmpty(selectedPath)) {
            SystemModel.uploadImage(getBaseActivity(), selectedPath, new ModelCallback<SystemModel>() {
                @Override
                public void call(SystemModel model, String msg, String code) {
                    if (model != null) {
                        mUrlChatIcon = model.getData();
                        Glide.with(getBaseActivity().getApplicationContext()).load(mUrlChatIcon).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(mImgChatIcon);
                    }
                }
            });
        }
    }
}
