/*
 * Shows search results for the text passed in the "searchContent" extra. The text is encoded into
 * a query URL and posted through NetXUtilsCMS while a wait dialog is shown. A successful response
 * is parsed with Gson into MainBeanCMS, and its list is shown through MainVideoSearchAdapter.
 * Tapping a row opens DetailActivityCMS with that item's id, catid, model and catname.
 */
package cn.bratatec.guoguang.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.bratatec.guoguang.adapter.MainVideoSearchAdapter;
import cn.bratatec.guoguang.bean.MainBeanCMS;
import cn.bratatec.guoguang.bean.MainListCMS;
import cn.bratatec.guoguang.myinterface.NetStateCMS;
import cn.bratatec.guoguang.utils.LoadingWaitUtilsCMS;
import cn.bratatec.guoguang.utils.NetXUtilsCMS;
import cn.bratatec.xiqing.R;

import com.google.gson.Gson;

import java.util.ArrayList;

public class VideoGoodSearchActivity extends FragmentActivity {
	//请求地址
	private String url;
	/**
	 * Fixed op and action parameters; the encoded search text is appended after q=.
	 */
	private String url_3 = "op=ggt_api&action=searchv&q=";
	//查询内容
	private String searchContent;
	private ListView mListView;
	//页面说明
	private TextView title;
	/**
	 * Stays null until a response is parsed, and the item click listener relies on that.
	 */
	protected MainBeanCMS beanList;
	protected MainVideoSearchAdapter listAdapter;
	private ProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.cms_activity_video_search);

		Intent intent = this.getIntent();
		searchContent = intent.getStringExtra("searchContent");

		View back = findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				VideoGoodSearchActivity.this.finish();
			}
		});

		initView();
		loadData();

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(VideoGoodSearchActivity.this, DetailActivityCMS.class);
				// Taps before the response arrives do nothing; afterward the position indexes the
				// same list the adapter shows.
				if (beanList != null) {
					MainListCMS item = beanList.getList().get(position);
					intent.putExtra("id", item.getId());
					intent.putExtra("catid", item.getCatid());
					intent.putExtra("model", item.getModel());
					intent.putExtra("catname", item.getCatname());
					startActivity(intent);
				}
			}
		});
	}

	private void initView() {
		title = (TextView) findViewById(R.id.title);
		mListView = (ListView) findViewById(R.id.list_view);
		ImageView view = (ImageView) findViewById(R.id.top_login);
		title.setText("搜索结果");
	}

	private void loadData() {
		// searchContent is encoded into the query, so a missing extra yields the text "null" in the
		// query.
		url = "http://cms.example/api.php?" + url_3 + Uri.encode(searchContent);

		// The dialog stays up until either ok or error dismisses it.
		dialog = LoadingWaitUtilsCMS.wait(this, dialog);
		dialog.show();

		NetXUtilsCMS.getJsonPost(url, null, new NetStateCMS() {
			@Override
			public void ok(String json) {
				if (dialog != null) {
					dialog.dismiss();
				}

				Gson gson = new Gson();
				// The whole response body is mapped onto MainBeanCMS, and its list becomes the
				// adapter's data.
				beanList = gson.fromJson(json, MainBeanCMS.class);

				ArrayList<MainListCMS> list = beanList.getList();

				listAdapter = new MainVideoSearchAdapter(VideoGoodSearchActivity.this, list);
				mListView.setAdapter(listAdapter);
			}

			@Override
			public void error(String error) {
				if (dialog != null) {
					dialog.dismiss();
				}
				// On failure only a short toast is shown and the list stays empty.
				Toast.makeText(VideoGoodSearchActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
			}
		});
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
