/*
 * Lets the user pick one complaint type for an order, write optional text and submit both.
 * initialize reads the order ID from the host activity, sets up a single-choice list and calls
 * getTypeFromServer, which fills listData with the types for that order. A text watcher cuts the
 * input to 200 characters and keeps the counter in tvHint current. doSubmit sends the chosen type,
 * the text and the order ID. On success it broadcasts on the channel FragComplaintsList listens
 * to, so that list reloads, and then closes the activity.
 */
package net.melvelin.zkb.activity.fragments.order;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.google.gson.reflect.TypeToken;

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
import net.melvelin.zkb.activity.base.BaseFragment;
import net.melvelin.zkb.utils.ReceiverUtils;
import net.melvelin.zkb.utils.https.OkHttpApiManager;

public class FragSubmitComplaint extends BaseFragment
{
    @BindView(R.id.mTxtTips)
    TextView       mTxtTips;
    @BindView(R.id.et_input)
    EditText       etInput;
    @BindView(R.id.tv_hint)
    TextView       tvHint;
    @BindView(R.id.btn_submit)
    Button         btnSubmit;
    @BindView(R.id.lv_select)
    RecyclerView   lv_select;
    /**
     * Upper limit on the trimmed input length; afterTextChanged enforces it and the counter shows
     * it.
     */
    private static final int    MAX_LENGTH = 200;
    /**
     * At 0, the length check in afterTextChanged holds for any non-empty text; doSubmit checks no
     * length at all.
     */
    private static final int    MIN_LENGTH = 0;
    Unbinder unbinder;

    /**
     * Raw type; initialize builds it with ComplaintVH as the item type.
     */
    RecyclerView.Adapter            adapter;
    /**
     * Holds the server's types together with each type's selected flag. The adapter, the row click
     * handler and doSubmit all read this same list.
     */
    List<ComplaintTyle> listData = new ArrayList<>();
    String              orderID;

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
        unbinder.unbind();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        initialize();
        // Runs after initialize, so the watcher is attached even when initialize returned early
        // for a missing order ID.
        setListener();
    }


    /**
     * 功能描述: 添加EditText内容改变的监听事件
     */

    private void setListener()
    {
        etInput.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                if (MAX_LENGTH > 0)
                {
                    //限制字数
                    if (!TextUtils.isEmpty(s.toString().trim()) && s.toString().trim().length() >= MIN_LENGTH)
                    {
                        // Cursor range before trimming. Deletion works backwards from here, so the
                        // excess typed or pasted at the cursor is removed instead of text at the
                        // end.
                        int selectionStart = etInput.getSelectionStart();
                        int selectionEnd = etInput.getSelectionEnd();
                        //先去掉监听器，否则会出现栈溢出
                        etInput.removeTextChangedListener(this);
                        // Each pass removes the character just before the cursor until the trimmed
                        // length is at most 200. For example, pasting 5 characters into 198 leaves
                        // 203 with the cursor at 203; three passes delete positions 202, 201 and
                        // 200, and the cursor ends at 200.
                        while (MAX_LENGTH < s.toString().trim().length())
                        {
                            s.delete(selectionStart - 1, selectionEnd);
                            selectionStart--;
                            selectionEnd--;
                        }
                        // Puts the cursor back where the removed text began.
                        etInput.setSelection(selectionStart);
                        //重新设置监听器
                        etInput.addTextChangedListener(this);
                    }
                    //设置字符个数
                    setTextNum();
                }


            }
        });
    }

    /**
     * 功能描述: 设置字数统计，当输入和删除时实时监听
     */

    private void setTextNum()
    {
        //当前输入框内字符的个数
        String currentLength = etInput.getText().toString().trim().length() + "/" + MAX_LENGTH + "字";
        // Shows the trimmed length over the limit on every edit; 37 characters gives 37/200字.
        tvHint.setText(currentLength);
    }

    private void initialize()
    {
        orderID = getBaseActivity().getID();
        // Same guard as the list screen: with no order ID the screen shows a message, closes after
        // 400 ms and requests no types.
        if (C.isEmpty(orderID))
        {
            getBaseActivity().alertMessage("读取错误");
            getBaseActivity().delayFinish(400L);
            return;
        }

        lv_select.setLayoutManager(new LinearLayoutManager(getBaseActivity()));
        // Replaces the list created at the field declaration. The adapter reads the field, so it
        // sees this new list.
        listData = new ArrayList<>();
        adapter = new RecyclerView.Adapter<ComplaintVH>()
        {
            @NonNull
            @Override
            public ComplaintVH onCreateViewHolder(@NonNull ViewGroup viewGroup, int i)
            {
                View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_item_selected, viewGroup, false);
                return new ComplaintVH(view);
            }

            @Override
            public void onBindViewHolder(@NonNull ComplaintVH holder, int i)
            {
                // ivSelect's selected state mirrors the item's flag.
                holder.ivSelect.setSelected(listData.get(i).isSelected());
                holder.tvCoupon.setText(listData.get(i).getTypeText());
                holder.llContent.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Clearing every flag before setting one keeps at most one type selected;
                        // notifyDataSetChanged then redraws all rows.
                        for (ComplaintTyle tyle : listData)
                        {
                            tyle.setSelected(false);
                        }
                        listData.get(i).setSelected(true);
                        notifyDataSetChanged();
                    }
                });
            }

            @Override
            public int getItemCount()
            {
                return listData.size();
            }
        };
        lv_select.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // 获取投诉类型
        getTypeFromServer();
    }

    private void getTypeFromServer()
    {
        Map<String, String> params = new HashMap<>();
        params.put("order_id", orderID);
        OkHttpApiManager.postRequest(getBaseActivity(), "/order/complain/types/", params, true, new OkHttpApiCallback()
        {
            @Override
            public void call(OkHttpApiResponse response)
            {
                if ("1".equalsIgnoreCase(response.getStatus()))
                {
                    listData.clear();
                    // The types value is re-serialized and parsed as ComplaintTyle objects,
                    // replacing any earlier list.
                    String object = GsonUtils.toJson(response.getData().get("types"));
                    listData.addAll(GsonUtils.fromJson(object, new TypeToken<Collection<ComplaintTyle>>()
                    {
                    }));

                    adapter.notifyDataSetChanged();
                } else
                {
                    T.s("读取错误");
                    // Without types nothing can be submitted, so a failed load closes the host
                    // activity.
                    getBaseActivity().finish();
                }
            }
        });
    }

    @OnClick(R.id.btn_submit)
    public void onViewClicked()
    {
        doSubmit();
    }

    private void doSubmit()
    {
        ComplaintTyle selectTypeItem = null;
        // Takes the first selected type; the row click handler keeps at most one selected.
        for (ComplaintTyle tyle : listData)
        {
            if (tyle.isSelected())
            {
                selectTypeItem = tyle;
                break;
            }
        }
        if (selectTypeItem == null)
        {
            T.s("请选择投诉类型");
            return;
        }
        // The trimmed text is sent as it is; it may be empty, since nothing here requires content.
        String input = etInput.getText().toString().trim();
        Map<String, String> params = new HashMap<>();
        params.put("content", input);
        params.put("order_id", orderID);
        // The server's type code, not the display text, identifies the chosen type.
        params.put("type", selectTypeItem.getType());
        OkHttpApiManager.postRequest(getBaseActivity(), "/order/complain/add/", params, true, new OkHttpApiCallback()
        {
            @Override
            public void call(OkHttpApiResponse response)
            {
                if ("1".equalsIgnoreCase(response.getStatus()))
                {
                    T.s("提交成功");
                    // 执行刷新
                    ReceiverUtils.sendBroadcast(getActivity(), "RECEIVER_DISPATCH_PAIDAN", "requestComplaintList", null);
                    getBaseActivity().finish();
                } else
                {
                    // On failure the screen stays open and shows the server's message, so the user
                    // can try again.
                    T.s(response.getErrorMsg());
                }
            }
        });
    }

    private int getLayoutId()
    {
        return R.layout.frag_submit_complaint;
    }

    /**
     * One complaint type parsed from the server's JSON, plus a selected flag for the list.
     */
    class ComplaintTyle
    {
        /**
         * Set by the row click handler and read by onBindViewHolder and doSubmit.
         */
        boolean isSelected = false;
        String typeText = "111111";
        String type = "12";

        public ComplaintTyle()
        {
        }

        public String getType()
        {
            return type;
        }

        public void setType(String type)
        {
            this.type = type;
        }

        public String getTypeText()
        {
            return typeText;
        }

        public void setTypeText(String typeText)
        {
            this.typeText = typeText;
        }

        public boolean isSelected()
        {
            return isSelected;
        }

        public void setSelected(boolean selected)
        {
            isSelected = selected;
        }
    }

    /**
     * Row holder for the type list; it caches the check image, the label and the clickable row
     * container.
     */
    public static class ComplaintVH extends RecyclerView.ViewHolder
    {
        private TextView     tvCoupon;
        private ImageView    ivSelect;
        private LinearLayout llContent;

        public ComplaintVH(View itemView)
        {
            super(itemView);
            ivSelect = (ImageView) itemView.findViewById(R.id.img_selectd);
            tvCoupon = (TextView) itemView.findViewById(R.id.tv_des);
            llContent = (LinearLayout) itemView.findViewById(R.id.llContent);
        }
    }
}
