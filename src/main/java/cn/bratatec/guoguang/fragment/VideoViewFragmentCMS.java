/*
 * Shows one category's items as a grid under a rotating slide pager, both inside a pull-to-refresh
 * scroll view. The category id comes from the arguments in onAttach, and url is rebuilt from catid
 * and page before each loadData. Pulling down resets page to 1 and pulling up advances it. A
 * page-1 reply replaces the slides, dots and list, while later pages append to the list. A grid
 * tap opens DetailActivityCMS with the tapped item's fields. The first reply that has slides
 * starts a background loop that advances the pager every five seconds while the fragment stays
 * attached.
 */
package cn.bratatec.guoguang.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.bratatec.guoguang.activity.DetailActivityCMS;
import cn.bratatec.guoguang.adapter.MainSlideAdapterCMS;
import cn.bratatec.guoguang.adapter.VideoListAdapterCMS;
import cn.bratatec.guoguang.bean.MainBeanCMS;
import cn.bratatec.guoguang.bean.MainListCMS;
import cn.bratatec.guoguang.bean.MainSlideCMS;
import cn.bratatec.guoguang.myinterface.NetStateCMS;
import cn.bratatec.guoguang.utils.LoadingWaitUtilsCMS;
import cn.bratatec.guoguang.utils.NetXUtilsCMS;
import cn.bratatec.guoguang.view.MyGridViewCMS;
import cn.bratatec.xiqing.R;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.util.ArrayList;

public class VideoViewFragmentCMS extends Fragment {
	private View view;

	private PullToRefreshScrollView prsv;
	private ViewPager videoSlide;
	private LinearLayout videoViewPager_dots;
	private MyGridViewCMS videoGridView;

	private MainSlideAdapterCMS videoSlideAdapter;
	private VideoListAdapterCMS videoListAdapter;

	private String url_1 = "op=ggt_api&action=lists&catid=";
	private String url_2 = "&page=";
	private String url;
	private int page = 1;
	private String catid;
	private ProgressDialog mDialog;
	private MainBeanCMS bean;

	private ArrayList<MainSlideCMS> videoSlideDatas;
	private ArrayList<MainListCMS> videoListDatas;
	private TextView videoViewPager_title;
	private int index;

	private View slidepager_layout;
	private int columnSelectIndex;
	private boolean isFirst = true;
	
	/**
	 * Height set by the parent before the fragment is shown. It is added to the slide area height
	 * and handed to the list adapter.
	 */
	private int transferHeight;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// catid is read here, before onCreateView builds the first URL from it.
		catid = getArguments().getString("catid");
	}
	
	public void setTransferHeight(int transferHeight) {
		this.transferHeight = transferHeight;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.cms_fragment_videoview, container,
				false);

		initView();


		videoSlideAdapter = new MainSlideAdapterCMS(getActivity(), null);
		videoListAdapter = new VideoListAdapterCMS(getActivity(), null);
		// The views are not measured yet at this point, so the slide area height is normally 0;
		// the sum is set again after each reply.
		videoListAdapter.setTransferHeight(transferHeight + slidepager_layout.getHeight());

		videoSlide.setAdapter(videoSlideAdapter);
		videoGridView.setAdapter(videoListAdapter);
		videoGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(getActivity(),
						DetailActivityCMS.class);
				// The position indexes the accumulated list, which is the same list handed to the
				// adapter.
				MainListCMS item = videoListDatas.get(position);
				intent.putExtra("id", item.getId());
				intent.putExtra("catid", item.getCatid());
				intent.putExtra("model", item.getModel());
				intent.putExtra("catname", item.getCatname());

				startActivity(intent);
			}
		});

		prsv.setMode(PullToRefreshBase.Mode.BOTH);
		prsv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
				prsv.setRefreshing();
				page = 1;
				url = "http://cms.example/api.php?" + url_1 + catid + url_2 + page;

				loadData();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
				prsv.setRefreshing();
				// This gives page 2 after the first load, 3 after the next, and so on; the results
				// are appended in ok().
				page++;
				url = "http://cms.example/api.php?" + url_1 + catid + url_2 + page;
				loadData();
			}
		});

		url = "http://cms.example/api.php?" + url_1 + catid + url_2 + page;
		loadData();

		return view;
	}

	private void initView() {
		prsv = (PullToRefreshScrollView) view.findViewById(R.id.prsv_video);
		videoViewPager_dots = (LinearLayout) view
				.findViewById(R.id.ll_vp_indicator);
		videoSlide = (ViewPager) view
				.findViewById(R.id.fragment_video_viewpager);
		videoGridView = (MyGridViewCMS) view
				.findViewById(R.id.fragment_video_gridview);

		videoViewPager_title = (TextView) view
				.findViewById(R.id.fragment_video_viewpager_title);

		slidepager_layout = view
				.findViewById(R.id.fragment_video_viewpager_layout);

		videoSlide.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// 标记被选中页的指示点
				for (int i = 0; i < videoViewPager_dots.getChildCount(); i++) {
					View indicator = videoViewPager_dots.getChildAt(i);
					if (i == position) {
						indicator.setSelected(true);
					} else {
						indicator.setSelected(false);
					}
				}
				// 为textView条目赋文字 ViewPage选中 条目变化

				videoViewPager_title.setText(videoSlideDatas.get(position)
						.getTitle());
				// index is shared with the rotation thread, so after a manual swipe the next
				// automatic step continues from the swiped page.
				index = position;

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
	}

	private void loadData() {
		final Handler handler = new Handler();
		mDialog = LoadingWaitUtilsCMS.wait(getActivity(), mDialog);
		mDialog.show();
		NetXUtilsCMS.getJsonPost(url, null, new NetStateCMS() {

			@Override
			public void ok(String data) {
				

				if (mDialog != null) {
					mDialog.dismiss();
				}
				if (prsv.isRefreshing()) {
					prsv.onRefreshComplete();
				}

				Gson gson = new Gson();
				bean = gson.fromJson(data, MainBeanCMS.class);

				// Slides are replaced, and the list is reset, only for page 1; later pages keep
				// the existing slides and append list items.
				if (page == 1) {
					videoSlideDatas = bean.getSlide();
					// Once hidden here, the pager is not made visible again by later replies.
					if (videoSlideDatas == null || videoSlideDatas.size() <= 0) {
						videoSlide.setVisibility(View.GONE);
					}
					videoSlideAdapter.setDatas(videoSlideDatas);
					videoSlideAdapter.notifyDataSetChanged();
				}
				if (page == 1) {
					videoListDatas = new ArrayList<MainListCMS>();
					videoListDatas.clear();
				}

				videoListDatas.addAll(bean.getList());
				videoListAdapter.setDatas(videoListDatas);
				// Dots are rebuilt after every reply whenever page-1 slides exist, keeping one dot
				// per slide.
				if (videoSlideDatas != null) {
					addIndicators();
				}
				
				videoListAdapter.setTransferHeight(transferHeight + slidepager_layout.getHeight());
				videoListAdapter.notifyDataSetChanged();

				// isFirst is never set back to true, so each fragment instance starts one rotation
				// thread and scrolls to the top once.
				if (isFirst && videoSlideDatas != null
						&& videoSlideDatas.size() > 0) {
					isFirst = false;
					// The handler was created in loadData on the UI thread, so the scroll runs
					// there after this callback's adapter updates.
					handler.post(new Runnable() {
						
						@Override
						public void run() {
							prsv.getRefreshableView().fullScroll(ScrollView.FOCUS_UP);
						}
					});

					// Starting at -1 makes the first step land on slide 0. With three slides the
					// loop yields 0, 1, 2, 0, …, sleeping 5000 ms before each move. Math.max keeps
					// the modulo from dividing by zero when the adapter is empty.
					index = -1;
					Thread t = new Thread(new Runnable() {

						@Override
						public void run() {
							while (getActivity() != null) {
								index = index + 1;
								index = (index)
										% Math.max(1, videoSlideAdapter.getCount());
								if (getActivity() != null) {
									SystemClock.sleep(5000);
									handler.post(new Runnable() {

										@Override
										public void run() {
											// The return to slide 0 is made without animation, so
											// the wrap from the last slide jumps instead of
											// scrolling back through every page.
											if (index == 0) {
												videoSlide.setCurrentItem(index,
														false); // 切换到当前的条目
											} else {
												videoSlide.setCurrentItem(index);
											}

										}
									});
								} else {
									break;
								}
							}

						}
					});
					t.start();
				}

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

	/**
	 * Inflates one dot per slide into the indicator row and selects the first, matching the
	 * pager's initial page.
	 */
	private void addIndicators() {
		videoViewPager_dots.removeAllViews();
		for (int i = 0; i < videoSlideDatas.size(); i++) {
			View indicator = LayoutInflater.from(videoViewPager_dots.getContext()).inflate(
					R.layout.v_indicator, videoViewPager_dots, false);
			if (i == 0) {
				indicator.setSelected(true);
			}
			videoViewPager_dots.addView(indicator);
		}
	}

}
