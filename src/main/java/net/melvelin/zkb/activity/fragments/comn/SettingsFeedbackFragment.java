/*
 * Feedback form with three mutually exclusive type buttons, a text field and a submit button. The
 * selected flag on the type buttons is the only record of the chosen type, and it is read when the
 * form is submitted. Submitting posts the text and type to /userfeedback/uploadfeedback, then
 * closes the screen on status "1" or shows the error otherwise.
 */
package net.melvelin.zkb.activity.fragments.comn;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import java.util.HashMap;
import java.util.Map;

import net.melvelin.baselibrary.utils.T;
import net.melvelin.coproject.utils.https.OkHttpApiCallback;
import net.melvelin.coproject.utils.https.OkHttpApiResponse;
import net.melvelin.zkb.R;
import net.melvelin.zkb.activity.base.BaseFragment;
import net.melvelin.zkb.utils.https.OkHttpApiManager;

public class SettingsFeedbackFragment extends BaseFragment{
	
	Button mBtnFeedback1;
	Button mBtnFeedback2;
	Button mBtnFeedback3;
	
	EditText mEdtFeedback;
	
	Button mBtnFeedback;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_common_feedback, container, false);

		mBtnFeedback1 = (Button) view.findViewById(R.id.mBtnFeedback1);
		mBtnFeedback2 = (Button) view.findViewById(R.id.mBtnFeedback2);
		mBtnFeedback3 = (Button) view.findViewById(R.id.mBtnFeedback3);

		mEdtFeedback = (EditText) view.findViewById(R.id.mEdtFeedback);

		mBtnFeedback = (Button) view.findViewById(R.id.mBtnFeedback);
		return view;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The first button starts selected, so exactly one type is selected from the start and it
		// matches the default type "1".
		mBtnFeedback1.setBackgroundResource(R.drawable.shape_normal);
		mBtnFeedback1.setTextColor(Color.WHITE);
		mBtnFeedback1.setSelected(true);
		setupListener();
	}

	private void setupListener(){
		// Each of the three listeners highlights its own button and resets the other two, keeping
		// exactly one selected.
		mBtnFeedback1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mBtnFeedback1.setBackgroundResource(R.drawable.shape_normal);
				mBtnFeedback1.setTextColor(Color.WHITE);
				mBtnFeedback1.setSelected(true);
				mBtnFeedback2.setTextColor(ContextCompat.getColor(getContext(), R.color.colorDarkGray));
				mBtnFeedback2.setBackgroundResource(R.drawable.shape_white_normal_stroke);
				mBtnFeedback2.setSelected(false);
				mBtnFeedback3.setTextColor(ContextCompat.getColor(getContext(), R.color.colorDarkGray));
				mBtnFeedback3.setBackgroundResource(R.drawable.shape_white_normal_stroke);
				mBtnFeedback3.setSelected(false);
			}
		});

		mBtnFeedback2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mBtnFeedback2.setBackgroundResource(R.drawable.shape_normal);
				mBtnFeedback2.setTextColor(Color.WHITE);
				mBtnFeedback2.setSelected(true);
				mBtnFeedback1.setTextColor(ContextCompat.getColor(getContext(), R.color.colorDarkGray));
				mBtnFeedback1.setBackgroundResource(R.drawable.shape_white_normal_stroke);
				mBtnFeedback1.setSelected(false);
				mBtnFeedback3.setTextColor(ContextCompat.getColor(getContext(), R.color.colorDarkGray));
				mBtnFeedback3.setBackgroundResource(R.drawable.shape_white_normal_stroke);
				mBtnFeedback3.setSelected(false);
			}
		});

		mBtnFeedback3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mBtnFeedback3.setBackgroundResource(R.drawable.shape_normal);
				mBtnFeedback3.setTextColor(Color.WHITE);
				mBtnFeedback3.setSelected(true);
				mBtnFeedback2.setTextColor(ContextCompat.getColor(getContext(), R.color.colorDarkGray));
				mBtnFeedback2.setBackgroundResource(R.drawable.shape_white_normal_stroke);
				mBtnFeedback2.setSelected(false);
				mBtnFeedback1.setTextColor(ContextCompat.getColor(getContext(), R.color.colorDarkGray));
				mBtnFeedback1.setBackgroundResource(R.drawable.shape_white_normal_stroke);
				mBtnFeedback1.setSelected(false);
			}
		});

		mBtnFeedback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				requestUploadFeedback();
			}
		});
	}

	private void requestUploadFeedback(){
		// TextUtils.isEmpty only rejects empty text; whitespace-only feedback passes and is sent.
		if(TextUtils.isEmpty(mEdtFeedback.getText())){
			T.s("请填写您的反馈意见!");
			return;
		}

		// Type defaults to "1" and is overwritten under the same key, e.g. with the third button
		// selected the map ends as content plus type "3".
		Map<String,String> args = new HashMap<>(2);
		args.put("content", mEdtFeedback.getText().toString());
		args.put("type", "1");
		if(mBtnFeedback2.isSelected())
			args.put("type", "2");
		if(mBtnFeedback3.isSelected())
			args.put("type", "3");

		OkHttpApiManager.postRequest(getBaseActivity(), "/userfeedback/uploadfeedback", args, new OkHttpApiCallback() {
			@Override
			public void call(OkHttpApiResponse response) {
				// Status "1" means success, compared case-insensitively; the screen closes 400 ms
				// later, otherwise the response's error code and message go to the activity's
				// network error alert.
				if("1".equalsIgnoreCase(response.getStatus())){
					T.s("您的建议我们已经收到, 感谢!");
					getBaseActivity().delayFinish(400L);
				}else{
					getBaseActivity().alertNetworkError(response.getErrorCode(), response.getErrorMsg());
				}
			}
		});
	}
}
