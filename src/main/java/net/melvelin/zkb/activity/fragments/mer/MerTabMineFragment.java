/*
 * Shows the current user chain's name and round avatar, read from the application object, and
 * refreshes them on resume and whenever the tab becomes visible. A changed avatar takes two
 * requests: a media-selected broadcast reaches onAvatarSelected, requestUploadImage uploads the
 * file, and requestChainUpdate posts the uploaded image as the new avatar. On success, the update
 * is written back into the shared user chain and the views are redrawn from it. The receiver is
 * registered in onActivityCreated and removed in onDestroy.
 */
package net.melvelin.zkb.activity.fragments.mer;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.HashMap;
import java.util.Map;

import net.melvelin.zkb.R;
import net.melvelin.zkb.activity.MainBusiActivity;
import net.melvelin.zkb.activity.base.BaseFragment;
import net.melvelin.coproject.component.UserChainBean;
import net.melvelin.zkb.component.dialog.AppToast;
import net.melvelin.zkb.component.images.GlideCircleTransform;
import net.melvelin.zkb.component.model.SystemModel;
import net.melvelin.coproject.component.base.ModelCallback;
import net.melvelin.zkb.utils.ReceiverUtils;
import net.melvelin.coproject.utils.https.OkHttpApiCallback;
import net.melvelin.zkb.utils.https.OkHttpApiManager;
import net.melvelin.coproject.utils.https.OkHttpApiResponse;

public class MerTabMineFragment extends BaseFragment {
	
	/**
	 * Gates onAvatarSelected. It is cleared before the upload starts, so only the first selection
	 * after it is set is handled.
	 */
	private boolean isAvatarEditting;
	private ImageView mImgUsericon;
	private TextView mTxtNickname;
	
	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_mer_tab_mine, container, false);
		mImgUsericon = (ImageView) view.findViewById(R.id.mImgUsericon);
		mTxtNickname = (TextView) view.findViewById(R.id.mTxtNickname);
		return view;
	}
	
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The sender names the handler (onAvatarSelected) in the broadcast; onDestroy unregisters
		// under the same action name.
		ReceiverUtils.registReceiver(getBaseActivity(), this, ReceiverUtils.RECEIVER_MEDIA_SELECTED);
		setupListeners();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		setupChainInfo();
		requestCoinBalance();
	}
	
	@Override
	public void onDestroy() {
		ReceiverUtils.unRegistReceiver(getBaseActivity(), this, ReceiverUtils.RECEIVER_MEDIA_SELECTED);
		super.onDestroy();
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// Repeats the onResume refresh when the tab is shown. The null check skips calls that
		// arrive before the fragment has an activity, because setupChainInfo dereferences it.
		if (getBaseActivity() != null && isVisibleToUser) {
			setupChainInfo();
			requestCoinBalance();
		}
		super.setUserVisibleHint(isVisibleToUser);
	}
	
	/**
	 * An empty name or avatar leaves the view as it is rather than clearing it. The avatar loads
	 * through the application context with a circle transform.
	 */
	private void setupChainInfo() {
		UserChainBean bean = getBaseActivity().getNaApplication().getCurrentUserChain();
		if (bean != null) {
			if (!TextUtils.isEmpty(bean.getName())) {
				mTxtNickname.setText(bean.getName());
			}
			
			if (!TextUtils.isEmpty(bean.getAvatar())) {
				Context application = getBaseActivity().getApplicationContext();
				Glide.with(application).load(bean.getAvatar()).apply(RequestOptions.bitmapTransform(new GlideCircleTransform(application))).into(mImgUsericon);
			}
		}
	}
	
	private void setupListeners() {
		// A long press on the tips image switches the API host and consumes the event.
		getView().findViewById(R.id.mImgTips).setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				OkHttpApiManager.switchHost(getBaseActivity());
				return true;
			}
		});
		
		mImgUsericon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		
		getView().findViewById(R.id.mLayoutMerAuthority).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the enterprise verification fragment in MainBusiActivity, with its title
				// and no argument.
				MainBusiActivity.Jump(getBaseActivity(), MerChainCheckFragment.class, "企业认证", null);
			}
		});
	}
	
	private void requestCoinBalance() {
	}
	
	/**
	 * Every field starts from the stored chain, so the server always gets all three, and only
	 * non-empty arguments override them. For example, (null, null, "x") sends the stored name and
	 * intro with avatar "x".
	 */
	private void requestChainUpdate(String name, String intro, String avatar) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("name", getBaseActivity().getNaApplication().getCurrentUserChain().getName());
		params.put("intro", getBaseActivity().getNaApplication().getCurrentUserChain().getIntro());
		params.put("avatar", getBaseActivity().getNaApplication().getCurrentUserChain().getAvatar());
		if (!TextUtils.isEmpty(name)) params.put("name", name);
		if (!TextUtils.isEmpty(intro)) params.put("intro", intro);
		if (!TextUtils.isEmpty(avatar)) params.put("avatar", avatar);
		
		OkHttpApiManager.postRequest(getBaseActivity(), "/chain/update/", params, false, new OkHttpApiCallback() {
			@Override
			public void call(OkHttpApiResponse response) {
				// On status "1", only the fields passed non-empty are written back, each with its
				// own toast, and then setupChainInfo redraws. Any other status goes to
				// alertNetworkError.
				if ("1".equalsIgnoreCase(response.getStatus())) {
					if (!TextUtils.isEmpty(name)) {
						getBaseActivity().getNaApplication().getCurrentUserChain().setName(name);
						AppToast.showError(getBaseActivity(), "名称更新成功");
					}
					if (!TextUtils.isEmpty(intro)) {
						getBaseActivity().getNaApplication().getCurrentUserChain().setIntro(intro);
						AppToast.showError(getBaseActivity(), "简介更新成功");
					}
					if (!TextUtils.isEmpty(avatar)) {
						getBaseActivity().getNaApplication().getCurrentUserChain().setAvatar(avatar);
						AppToast.showError(getBaseActivity(), "头像更新成功");
					}
					setupChainInfo();
					
				} else {
					getBaseActivity().alertNetworkError(response.getErrorCode(), response.getErrorMsg());
				}
			}
		});
	}
	
	private void requestUploadImage(String path) {
		// A non-null result's data becomes the avatar value for the update. A null result ends the
		// flow with no message.
		SystemModel.uploadImage(getBaseActivity(), path, new ModelCallback<SystemModel>() {
			@Override
			public void call(SystemModel bean, String errCode, String errMsg) {
				if (bean != null) {
					requestChainUpdate(null, null, bean.getData());
				}
			}
		});
	}
	
	/**
	 * Called by name through the broadcast. Empty data is ignored and leaves the flag set.
	 */
	public void onAvatarSelected(String data) {
		if (isAvatarEditting && !TextUtils.isEmpty(data)) {
			isAvatarEditting = false;
			requestUploadImage(data);
		}
	}
	
}
