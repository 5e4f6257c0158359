/*
 * Supplies spinner rows from a list of NaSpinnerBean, showing each bean's name in one of two row
 * layouts chosen by the type given at construction.
 */
package net.melvelin.zkb.component.spinner;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import net.melvelin.zkb.R;

public class NaSpinnerAdapter extends BaseAdapter {
    //默认样式
    public static final int SPINNER_TYPE_NORMAL = 1;

    //右对齐样式
    public static final int SPINNER_TYPE_ALIGN_RIGHT_GRAY_LINE = 2;

    List<NaSpinnerBean> mList;
    Context mContext;

    /**
     * Must be one of the two SPINNER_TYPE constants; any other value inflates no layout in
     * getView.
     */
    int mType = SPINNER_TYPE_NORMAL;

    public NaSpinnerAdapter(Context context, List<NaSpinnerBean> dataLst, int type) {
        mContext = context;
        mList = dataLst;
        mType = type;
    }

    public NaSpinnerAdapter(Context context, List<NaSpinnerBean> dataLst) {
        this(context, dataLst, SPINNER_TYPE_NORMAL);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the spinner shows no rows.
        return mList != null ? mList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A fresh row is inflated on every call, so recycled views are not reused. With an unknown
        // type the passed-in view is kept, and if that view is null, getView returns null.
        if (mType == SPINNER_TYPE_NORMAL) {
            view = LayoutInflater.from(mContext).inflate(R.layout.layout_spinner_item, null);
        } else if (mType == SPINNER_TYPE_ALIGN_RIGHT_GRAY_LINE) {
            view = LayoutInflater.from(mContext).inflate(R.layout.layout_spinner_item_alignright, null);
        }

        if (view != null) {
            TextView name = (TextView) view.findViewById(R.id.spinner_text);
            name.setText(mList.get(position).getName());
        }
        return view;
    }
}
