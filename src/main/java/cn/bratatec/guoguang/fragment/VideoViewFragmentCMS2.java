/*
 * Shows a paged list of items for one category and reloads or extends it when the user pulls the
 * scroll view. loadData builds the API query from catid and the current page, shows a wait dialog
 * and sends the request. On success it parses the JSON into MainBeanCMS, clears listDatas for page
 * 1, appends the new items and refreshes the adapter. Pulling down resets page to 1, pulling up
 * increments it, and a failed request decrements it. Tapping a row opens DetailActivityCMS with
 * that item's id, catid, model and catname.
 */
package cn.bratatec.guoguang.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ScrollView;
import android.widget.Toast;

import cn.bratatec.guoguang.activity.DetailActivityCMS;
import cn.bratatec.guoguang.adapter.MainListAdapterCMS;
import cn.bratatec.guoguang.adapter.VideoListAdapterCMS;
import cn.bratatec.guoguang.bean.MainBeanCMS;
import cn.bratatec.guoguang.bean.MainListCMS;
import cn.bratatec.guoguang.myinterface.NetStateCMS;
import cn.bratatec.guoguang.utils.LoadingWaitUtilsCMS;
import cn.bratatec.guoguang.utils.NetXUtilsCMS;
import cn.bratatec.guoguang.view.MyGridViewCMS;
import cn.bratatec.guoguang.view.MyListViewCMS;
import cn.bratatec.xiqing.R;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.util.ArrayList;

public class VideoViewFragmentCMS2 extends Fragment{
	private View view;
	private PullToRefreshScrollView prsv;
	private MyGridViewCMS videoGridView;
	private MyListViewCMS myListView;
	private VideoListAdapterCMS videoListAdapter;//视频列表适配器
	
	private MainListAdapterCMS mainListAdapter;
	private String catid;
	private String url_1="op=ggt_api&action=lists&catid=";
	private String url_2="&page=";
	
	private ProgressDialog mDialog;
	private MainBeanCMS bean;
	private String url;
	private ArrayList<MainListCMS> listDatas;
	private int page=1;
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// catid is read here so it is set before onCreateView builds the first URL; the arguments
		// must be present and carry "catid".
		catid=getArguments().getString("catid");
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view=inflater.inflate(R.layout.cms_fragment_videoview2, container,false);
		initView();
		//创建适配器
		mainListAdapter=new MainListAdapterCMS(getActivity(), null);
		myListView.setAdapter(mainListAdapter);
		myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes listDatas, which is the list handed to the adapter, so a
				// row and its item match.
				MainListCMS item=listDatas.get(position);
				Intent intent=new Intent(getActivity(),DetailActivityCMS.class);
				
				intent.putExtra("id", item.getId());
				intent.putExtra("catid", item.getCatid());
				intent.putExtra("model", item.getModel());
				intent.putExtra("catname", item.getCatname());
				startActivity(intent);
			}
		});
		
		// listDatas must exist before loadData runs, because the success callback clears it and
		// appends to it.
		listDatas=new ArrayList<MainListCMS>();
		loadData();
		return view;
	}
	private void initView(){	
		
		prsv=(PullToRefreshScrollView) view.findViewById(R.id.prsv_video2);
		myListView=(MyListViewCMS) view.findViewById(R.id.fragment_video2_listview);
		
		// BOTH enables pull-down (reload from the start) as well as pull-up (next page).
		prsv.setMode(PullToRefreshBase.Mode.BOTH);
		prsv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
				prsv.setRefreshing();
				page=1;//重置分页码数
				url="http://news.example/api.php?"+url_1+catid+url_2+page;
				loadData();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
				prsv.isRefreshing();
				// After the first load page is 1, so a pull up asks for page 2 and its items are
				// appended to the ones already shown.
				page++;
				url="http://news.example/api.php?"+url_1+catid+url_2+page;
				loadData();
			}
		});
	}
	private void loadData(){
		mDialog=LoadingWaitUtilsCMS.wait(getActivity(), mDialog);
		mDialog.show();
		//请求数据
		
		url="http://news.example/api.php?"+url_1+catid+url_2+page;
		
		NetXUtilsCMS.getJsonPost(url, null, new NetStateCMS(){

			@Override
			public void ok(String data) {
				if (mDialog != null) {
					mDialog.dismiss();
				}
				// The refresh indicator is only ended when a pull started this load; the first
				// load from onCreateView has none.
				if (prsv.isRefreshing()) {
					prsv.onRefreshComplete();
				}
				Gson gson=new Gson();
				bean=gson.fromJson(data, MainBeanCMS.class);
				// Page 1 replaces the shown items. On a later page, an empty or missing list shows
				// the "no more data" toast, and page keeps its value.
				if (page == 1 && listDatas != null) {
					listDatas.clear();
				}else if(bean!=null && (bean.getList()==null || bean.getList().size()<=0)){
					Toast.makeText(getActivity(), "没有更多数据了", Toast.LENGTH_SHORT).show();
				}
				
				if (bean != null && bean.getList() != null) {
					listDatas.addAll(bean.getList());
				}
				// The whole accumulated list is passed each time, not only the newly loaded page.
				mainListAdapter.setDatas(listDatas,2);
				mainListAdapter.notifyDataSetChanged();
			}

			@Override
			public void error(String error) {
				if (mDialog != null) {
					mDialog.dismiss();
				}
				if (prsv.isRefreshing()) {
					prsv.onRefreshComplete();
				}
				// The page was not loaded, so the next pull asks for it again.
				page--;
				Toast.makeText(view.getContext(), "加载失败", Toast.LENGTH_SHORT).show();
			}
			
		});
	}
}
