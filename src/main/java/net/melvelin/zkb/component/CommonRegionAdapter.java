/*
 * List adapter for one level of a region picker. District rows hide the drill-down arrow and, in
 * multi-select mode, show a checkbox that follows each bean's checked flag. All other rows show
 * the arrow. The four-argument constructor can preset the checked flag on every district in the
 * dataset before anything is drawn.
 */
package net.melvelin.zkb.component;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.List;

import net.melvelin.zkb.R;
import net.melvelin.zkb.activity.base.BaseActivity;

public class CommonRegionAdapter extends BaseAdapter {

    private BaseActivity mActivity;
    private List<CommRegionBean> mDataset;
    /**
     * When true, district rows show a checkbox for picking several districts.
     */
    private boolean isMultiple;

    public CommonRegionAdapter(BaseActivity activity, List<CommRegionBean> dataset) {
        this(activity, dataset, false);
    }

    public CommonRegionAdapter(BaseActivity activity, List<CommRegionBean> dataset, boolean isMultiple) {
        this(activity, dataset, isMultiple, false);
    }

    public CommonRegionAdapter(BaseActivity activity, List<CommRegionBean> dataset, boolean isMultiple, boolean isChecked){
        this.mActivity = activity;
        this.mDataset = dataset;
        this.isMultiple = isMultiple;

        // Writes the preset into the caller's own beans, so anyone holding the same list sees the
        // change; non-district beans keep their flag.
        for (CommRegionBean bean : dataset) {
            if (CommRegionBean.LEVEL_DIS.equals(bean.getRegionType())) {
                bean.setChecked(isChecked);
            }
        }
    }

    @Override
    public int getCount() {
        // A null dataset shows no rows.
        if (mDataset == null) {
            return 0;
        }
        return mDataset.size();
    }

    @Override
    public Object getItem(int position) {
        return mDataset.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mActivity).inflate(R.layout.layout_list_item_select, null);
        }

        // Districts are the last level, so they show no arrow; only the checkbox's visibility and
        // state are set here.
        if (CommRegionBean.LEVEL_DIS.equals(mDataset.get(position).getRegionType())) {
            convertView.findViewById(R.id.select_item_arrow).setVisibility(View.GONE);
            if (isMultiple) {
                CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.select_item_check);
                checkBox.setVisibility(View.VISIBLE);
                checkBox.setChecked(mDataset.get(position).isChecked());
            }
        } else {
            convertView.findViewById(R.id.select_item_arrow).setVisibility(View.VISIBLE);
        }
        ((TextView) convertView.findViewById(R.id.select_item_text)).setText(mDataset.get(position).getRegionName());

        return convertView;
    }
}
