/*
 * Edits the avatar and nickname the user's manager account shows in chat. Current values are
 * loaded from UserChainModel.managerDetail. A tapped avatar opens photo actions; the picked file
 * reaches onChaticonSelected and is uploaded to get a URL. The confirm button sends both values to
 * managerUpdate. On success the same values are pushed to the NIM user profile, the manager detail
 * is requested again and the host activity finishes after a delay. mUrlChatIcon is the state these
 * steps share.
 */
package net.melvelin.zkb.activity.fragments.mine;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.constant.UserInfoFieldEnum;

import java.util.HashMap;
import java.util.Map;

import net.melvelin.baselibrary.utils.T;
import net.melvelin.coproject.component.UserManagerBean;
import net.melvelin.coproject.component.base.ModelCallback;
import net.melvelin.coproject.utils.ValidateUtils;
import net.melvelin.zkb.R;
import net.melvelin.zkb.activity.base.BaseFragment;
import net.melvelin.zkb.component.model.SystemModel;
import net.melvelin.zkb.component.model.UserChainModel;
import net.melvelin.zkb.utils.ReceiverUtils;

public class ChatSettingsFragment extends BaseFragment{

    private TextView mTxtTipsTitle;
    private ImageView mImgChatIcon;
    private EditText mEdtChatNickname;
    private Button mBtnConfirm;

    /**
     * This is the avatar URL to submit. It is only assigned from the loaded profile or from an
     * upload response, and it stays null if neither has supplied one.
     */
    private String mUrlChatIcon;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState){

        View rootView = inflater.inflate(R.layout.fragment_chat_settings, container,
                false);
        mTxtTipsTitle = rootView.findViewById(R.id.mTxtTipsTitle);
        mImgChatIcon = rootView.findViewById(R.id.mImgChatIcon);
        mEdtChatNickname = rootView.findViewById(R.id.mEdtChatNickname);
        mBtnConfirm = rootView.findViewById(R.id.mBtnConfirm);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // This is paired with the unregister in onDestroy under the same name.
        ReceiverUtils.registReceiver(getBaseActivity(), this, "RECEIVER_MEDIA_SELECTED");

        requestChatinfo();

        setupListeners();
    }

    @Override
    public void onDestroy() {
        ReceiverUtils.unRegistReceiver(getBaseActivity(), this, "RECEIVER_MEDIA_SELECTED");
        super.onDestroy();
    }

    private void setupListeners(){
        mImgChatIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The string passed matches the name of the public method onChaticonSelected
                // below, which takes the picked file path.
                getBaseActivity().showPhotoActions("onChaticonSelected", true);
            }
        });
        mBtnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestUpdateChatinfo();
            }
        });
    }

    private void requestChatinfo(){
        UserChainModel.managerDetail(getBaseActivity(), new ModelCallback<UserManagerBean>() {
            @Override
            public void call(UserManagerBean model, String code, String message) {
                if(model != null) {
                    // The stored avatar is used only when the profile is marked updated and the
                    // URL is non-empty; otherwise mUrlChatIcon keeps its current value.
                    if(model.isUpdated() && !TextUtils.isEmpty(model.getManagerAvatar())) {
                        mUrlChatIcon = model.getManagerAvatar();
                        Glide.with(getBaseActivity().getApplicationContext())
                                .load(mUrlChatIcon)
                                .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                                .into(mImgChatIcon);
                    }
                    if(!TextUtils.isEmpty(model.getManagerNick())){
                        mEdtChatNickname.setText(model.getManagerNick());
                        // The cursor is placed after the loaded nickname, so typing continues from
                        // the end of it.
                        mEdtChatNickname.setSelection(model.getManagerNick().length());
                    }
                }
            }
        });
    }

    private void requestUpdateChatinfo(){
        // The avatar is checked before the nickname. A true result from either check returns
        // before any parameters are built or a request is sent.
        if(ValidateUtils.isEmptyString(getBaseActivity(), mUrlChatIcon, "请上传头像"))return ;
        if(ValidateUtils.isEmptyString(getBaseActivity(), mEdtChatNickname.getText().toString(), "请输入昵称"))return ;

        Map<String, String> params = new HashMap<>();
        params.put("manager_avatar", mUrlChatIcon);
        params.put("manager_nick", mEdtChatNickname.getText().toString());
        UserChainModel.managerUpdate(getBaseActivity(), params, new ModelCallback<SystemModel>() {
            @Override
            public void call(SystemModel model, String code, String message) {
                if(model != null) {
                    // The same two values go into the NIM profile map, built as an anonymous
                    // HashMap subclass whose initializer block adds both entries. They are read
                    // again from the field and the text box at this moment.
                    Map<UserInfoFieldEnum, Object> infos = new HashMap<UserInfoFieldEnum, Object>(){
                        {
                            put(UserInfoFieldEnum.AVATAR, mUrlChatIcon);//客服头像
                            put(UserInfoFieldEnum.Name, mEdtChatNickname.getText().toString());//客服昵称
                        }
                    };
                    // updateUserInfo receives the field map; its result is not checked here, so
                    // the success toast depends only on the managerUpdate response.
                    NIMClient.getService(UserService.class).updateUserInfo(infos);
                    //强制刷新缓存
                    UserChainModel.managerDetail(getBaseActivity(), null);

                    T.s("更新成功");
                    getBaseActivity().delayFinish(400L);
                }
            }
        });
    }

    public void onChaticonSelected(String filepath){
        // An empty path does nothing. A null upload result leaves both the previous avatar URL and
        // its image unchanged.
        if(!TextUtils.isEmpty(filepath)) {
            SystemModel.uploadImage(getBaseActivity(), filepath, new ModelCallback<SystemModel>() {
                @Override
                public void call(SystemModel model, String code, String message) {
                    if(model != null) {
                        mUrlChatIcon = model.getData();
                        Glide.with(getBaseActivity().getApplicationContext())
                                .load(mUrlChatIcon)
                                .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                                .into(mImgChatIcon);
                    }
                }
            });
        }
    }
}
