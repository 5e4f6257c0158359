/*
 * One level of a multi-level region picker: each level is its own screen, opened through
 * MainBusiActivity.Jump with a CommRegionSelectedBean passed as JSON data. Tapping a region above
 * LEVEL_DIS records it in the bean, fetches its sub-regions and opens the next level with a copy
 * of the bean whose type is moved down one level. Tapping a LEVEL_DIS region either toggles it
 * (multiple mode, finished through the confirm action) or ends the pick at once. Each ending goes
 * through popBack, which broadcasts the bean and closes the picker screens.
 */
package net.melvelin.zkb.activity.fragments.comn;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import net.melvelin.baselibrary.utils.T;
import net.melvelin.coproject.utils.GsonUtils;
import net.melvelin.zkb.R;
import net.melvelin.zkb.activity.MainBusiActivity;
import net.melvelin.zkb.activity.base.BaseFragment;
import net.melvelin.zkb.component.CommRegionBean;
import net.melvelin.zkb.component.CommRegionSelectedBean;
import net.melvelin.zkb.component.CommonRegionAdapter;
import net.melvelin.zkb.component.model.RegionModel;
import net.melvelin.zkb.utils.ReceiverUtils;

public class RegionSelectFragment extends BaseFragment implements AdapterView.OnItemClickListener{
	
	ListView mListView;
	List<CommRegionBean> mArray;
	CommonRegionAdapter mAdapter;
	
	CommRegionSelectedBean mCommRegionSelectedBean;
	
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_common_item_select, container, false);
		mListView = (ListView) view.findViewById(R.id.mListItems);
		return view;
	}
	
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The bean carries what earlier levels chose, the current level type, the multiple flag
		// and the list to show on this screen.
		mCommRegionSelectedBean = GsonUtils.fromJson(getBaseActivity().getData(), new TypeToken<CommRegionSelectedBean>(){});
		
		mArray = mCommRegionSelectedBean.getShowingArray();
		mAdapter = new CommonRegionAdapter(getBaseActivity(), mArray, mCommRegionSelectedBean.isMultiple(), mCommRegionSelectedBean.isChecked());
		// An empty list means the tapped region has no sub-regions, so the user is asked to
		// confirm the region named in the action bar title instead.
		if(mArray == null || mArray.size() == 0){
			String msg = "所选区域已无下级区域，\n确认选择" + getBaseActivity().getSupportActionBar().getTitle() + "?";
			getBaseActivity().alertConfirm(msg, null, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The number of screens closed is parsed from the bean's type, so the type
					// must be numeric text or parseInt throws.
					popBack(Integer.parseInt(mCommRegionSelectedBean.getType()));
				}
			});
		}else {
			mListView.setAdapter(mAdapter);
			mListView.setOnItemClickListener(this);
		}
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// The confirm action exists only in multiple mode, at the LEVEL_DIS level, with a
		// non-empty list; its id 0 is what onOptionsItemSelected matches.
		if(mCommRegionSelectedBean.isMultiple() && CommRegionBean.LEVEL_DIS.equals(mCommRegionSelectedBean.getType()) && mArray != null && mArray.size() > 0){
			MenuItem mSure = menu.add(0, 0, 0, "确定");
			mSure.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId() == 0){
			List<CommRegionBean> disSelected = new ArrayList<>();
			for(CommRegionBean crb: mCommRegionSelectedBean.getShowingArray()){
				if(crb.isChecked())
					disSelected.add(crb);
			}
			// With nothing checked a toast is shown and the event is consumed without broadcasting
			// or closing screens.
			if(disSelected.size() == 0) {
				T.s("请最少选择一个区域");
				return true;
			}
			
			mCommRegionSelectedBean.setDisArray(disSelected);
			// The shown list is cleared before broadcasting so the JSON sent out does not carry
			// this level's list.
			mCommRegionSelectedBean.setShowingArray(null);
			
			popBack(3);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		CommRegionBean clickedItem = mArray.get(position);
		if(CommRegionBean.LEVEL_DIS.equals(clickedItem.getRegionType())){
			if(mCommRegionSelectedBean.isMultiple()){
				mArray.get(position).setChecked(!clickedItem.isChecked());
				mAdapter.notifyDataSetChanged();
			}else{
				mCommRegionSelectedBean.selectedRegion(clickedItem);
				mCommRegionSelectedBean.setShowingArray(null);
				
				popBack(3);
			}
		}else {
			// The region is recorded before the asynchronous request, so the copy built in the
			// callback already contains this choice.
			mCommRegionSelectedBean.selectedRegion(clickedItem);
			requestSubRegions(clickedItem);
		}
	}
	
	/**
	 * Broadcasts the whole bean as JSON on RECEIVER_REGION_SELECTED, then closes the popLevel picker screens.
	 */
	private void popBack(int popLevel){
		ReceiverUtils.sendBroadcast(getBaseActivity(), "RECEIVER_REGION_SELECTED", "onRegionSelected", GsonUtils.toJson(mCommRegionSelectedBean));
		getBaseActivity().getNaApplication().getActivityManager().popActivity(popLevel);
	}
	
	private void requestSubRegions(final CommRegionBean item){
		RegionModel.getRegions(getBaseActivity(), item.getRegionId(), new RegionModel.RegionsGotListener() {
			@Override
			public void onRegionsGot(List<CommRegionBean> subRegions) {
				// The JSON round trip gives the next screen its own copy, so changes made on
				// deeper levels never alter this screen's bean.
				CommRegionSelectedBean clone = GsonUtils.fromJson(GsonUtils.toJson(mCommRegionSelectedBean), new TypeToken<CommRegionSelectedBean>(){});
				clone.setShowingArray(subRegions);
				// Both checks read the original bean's type, not the copy's, so a province
				// advances only to LEVEL_CITY and not on through to LEVEL_DIS.
				if(CommRegionBean.LEVEL_PROVINCE.equals(mCommRegionSelectedBean.getType()))
					clone.setType(CommRegionBean.LEVEL_CITY);
				if(CommRegionBean.LEVEL_CITY.equals(mCommRegionSelectedBean.getType()))
					clone.setType(CommRegionBean.LEVEL_DIS);
				// The next screen's title is the tapped region's name, which is the title quoted
				// in that screen's empty-list confirmation.
				MainBusiActivity.Jump(getBaseActivity(),RegionSelectFragment.class, item.getRegionName(), GsonUtils.toJson(clone));
			}
		});
	}
}
