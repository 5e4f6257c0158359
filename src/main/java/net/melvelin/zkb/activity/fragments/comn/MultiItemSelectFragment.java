/*
 * Shows a checkable list of items decoded from the host activity's JSON data and, when the confirm
 * menu action is pressed, broadcasts the checked items as JSON and closes the screen.
 * onActivityCreated parses the list into itemArray, which the adapter, the row click handler and
 * the confirm action all read. Each row tap flips that item's checked flag and redraws the list.
 * The confirm action refuses to broadcast when nothing is checked.
 */
package net.melvelin.zkb.activity.fragments.comn;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import net.melvelin.baselibrary.utils.T;
import net.melvelin.coproject.component.ItemSelectBean;
import net.melvelin.coproject.utils.GsonUtils;
import net.melvelin.zkb.R;
import net.melvelin.zkb.activity.base.BaseFragment;
import net.melvelin.zkb.utils.ReceiverUtils;

public class MultiItemSelectFragment extends BaseFragment implements AdapterView.OnItemClickListener{
	
	ListView itemListView;
	ItemAdapter itemAdapter;
	List<ItemSelectBean> itemArray;
	
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this flag onCreateOptionsMenu is not called for the fragment, so the confirm
		// action would not appear.
		setHasOptionsMenu(true);
	}
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_common_item_select, container, false);
		itemListView = (ListView) view.findViewById(R.id.mListItems);
		return view;
	}
	
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The checked flags on these beans are the only selection state; nothing else records
		// which rows were tapped.
		itemArray = GsonUtils.fromJson(getBaseActivity().getData(), new TypeToken<List<ItemSelectBean>>(){});
		
		itemAdapter = new ItemAdapter();
		// The listener and adapter are attached only for a non-empty list, so with null or empty
		// data the list stays blank and taps do nothing.
		if(itemArray != null && itemArray.size() > 0){
			itemListView.setOnItemClickListener(this);
			itemListView.setAdapter(itemAdapter);
		}
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// Item id 0 is the id that onOptionsItemSelected matches on.
		MenuItem mSure = menu.add(0, 0, 0, "确定");
		mSure.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId() == 0){
			List<ItemSelectBean> itemSelected = new ArrayList<>();
			for(ItemSelectBean isb: itemArray){
				if(isb.isChecked())
					itemSelected.add(isb);
			}
			// With no checked item a toast is shown and the event is consumed, so nothing is
			// broadcast and the screen stays open.
			if(itemSelected.size() == 0) {
				T.s("请最少选择一个选项");
				return true;
			}
			
			// The receiver gets only the checked beans, serialized as a JSON array, and the
			// activity is then closed through delayFinish with 200 ms.
			ReceiverUtils.sendBroadcast(getBaseActivity(), "RECEIVER_ITEM_SELECTED", "onItemSelected", GsonUtils.toJson(itemSelected));
			getBaseActivity().delayFinish(200L);
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Toggles in place, e.g. an unchecked row becomes checked; notifyDataSetChanged then
		// rebinds every visible row so its checkbox shows the new flag.
		itemArray.get(position).setChecked(!itemArray.get(position).isChecked());
		itemAdapter.notifyDataSetChanged();
	}
	
	private class ItemAdapter extends BaseAdapter {
		
		@Override
		public int getCount() {
			return itemArray.size();
		}
		
		@Override
		public Object getItem(int position) {
			return itemArray.get(position);
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused as is; a new one is inflated only when the list has none to
			// offer.
			if(convertView == null)
				convertView = LayoutInflater.from(getBaseActivity()).inflate(R.layout.layout_list_item_select, null);
			CheckBox cb = (CheckBox) convertView.findViewById(R.id.select_item_check);
			// The checkbox is always reset from the bean because a recycled row may still show
			// another item's state.
			cb.setChecked(itemArray.get(position).isChecked());
			cb.setVisibility(View.VISIBLE);
			((TextView) convertView.findViewById(R.id.select_item_text)).setText(itemArray.get(position).getTypeText());
			return convertView;
		}
	}
}
