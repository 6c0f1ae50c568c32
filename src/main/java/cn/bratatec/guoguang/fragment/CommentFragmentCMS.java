/*
 * Shows the comments for one document in a pull-to-refresh list that can be pulled from both ends,
 * numbering pages from 1. Pulling down resets `page` to 1 and pulling up increments it. Each load
 * builds the URL from `catid`, `docid` and `page` and expects a JSON object whose `docid` key
 * holds the comment array. Page 1 replaces `commentList` and later pages append to it; a failed
 * request steps `page` back. After a successful load the request URL is passed to the
 * `DetailCallBackCMS`.
 */
package cn.bratatec.guoguang.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import cn.bratatec.guoguang.adapter.CommentAdapterCMS;
import cn.bratatec.guoguang.bean.CommentItemCMS;
import cn.bratatec.guoguang.myinterface.DetailCallBackCMS;
import cn.bratatec.guoguang.myinterface.NetStateCMS;
import cn.bratatec.guoguang.utils.LoadingWaitUtilsCMS;
import cn.bratatec.guoguang.utils.NetXUtilsCMS;
import cn.bratatec.xiqing.R;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class CommentFragmentCMS extends Fragment{
	private String docid;
private String url;
private String catid;
private String url_1="op=ggt_api&action=commentshow&catid=";
private String url_2="&docid=";

private String url_3="&page=";

/**
 * Page requested by the next load, starting at 1.
 */
private int page=1;
/**
 * Holds comments from every loaded page, in load order.
 */
private ArrayList<CommentItemCMS> commentList;
private PullToRefreshListView prlv_comment;
private CommentAdapterCMS adapter;
private ProgressDialog mDialog;
private View noComment;
private ILoadingLayout layoutProxyDown;
private ILoadingLayout layoutProxyUp;

private DetailCallBackCMS dcb;
	
	
	/**
	 * Must be set before a response containing the `docid` key arrives, because `ok` calls
	 * `dcb.returnUrl` without a null check.
	 */
	public void setDcb(DetailCallBackCMS dcb) {
	this.dcb = dcb;
}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// `docid` is used both as a URL parameter and as the key looked up in the response object.
		docid = getArguments().getString("docid");
		catid = getArguments().getString("catid");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.cms_fragment_comment, container, false);
		
		prlv_comment = (PullToRefreshListView) view.findViewById(R.id.prlv_comment);
		noComment = view.findViewById(R.id.no_comment);
				commentList = new ArrayList<CommentItemCMS>();
		
		prlv_comment.setMode(PullToRefreshBase.Mode.BOTH);
	// Arguments (true, false) select the header labels for pull-down; (false, true) below select
	// the footer labels for pull-up.
	layoutProxyDown = prlv_comment.getLoadingLayoutProxy(true, false);
	layoutProxyDown.setPullLabel("下拉刷新");
	layoutProxyDown.setRefreshingLabel("正在刷新...");
	layoutProxyDown.setReleaseLabel("松开刷新");

		 layoutProxyUp = prlv_comment.getLoadingLayoutProxy(
				false, true);
		 layoutProxyUp.setPullLabel("上拉加载更多");
		 layoutProxyUp.setRefreshingLabel("正在加载...");
		 layoutProxyUp.setReleaseLabel("松开加载");



		prlv_comment.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				prlv_comment.setRefreshing();

				// Resetting to 1 makes the response replace the list instead of appending to it.
				page=1;

				loadDataComment();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

				// Incremented before loading; the error callback steps it back so a retry asks for
				// the same page.
				page++;

				loadDataComment();
			}

		});



		

		loadDataComment();
			return view;
	}
	
	
	
	private void loadDataComment() {
		mDialog = LoadingWaitUtilsCMS.wait(getActivity(), mDialog);
		// For example, catid "3", docid "15" and page 2 give
		// "...commentshow&catid=3&docid=15&page=2".
		url = "http://cms.example/api.php?" + url_1 + catid+url_2 + docid +url_3+page;
		 // A new adapter is set on every load but always wraps the same `commentList`.
		 adapter = new CommentAdapterCMS(getActivity(),commentList);

		prlv_comment.setAdapter(adapter);
		NetXUtilsCMS.getJsonPost(url, null, new NetStateCMS() {
					@Override
					public void ok(final String json) {
						System.out.println("cf::"+json);
						System.out.println("cf::"+json);
						System.out.println("cf::"+json);
						if (mDialog != null) {
							mDialog.dismiss();

						}

						if (prlv_comment.isRefreshing()) {
							prlv_comment.onRefreshComplete();
						}

						// Stops once the fragment is detached, since the toasts below need an
						// activity.
						if (getActivity() == null) {
							return;
						}

						// A literal "[]" body means the server has no comments for this document.
						if ("[]".equals(json)) {
							if(getActivity()!=null) {
								Toast.makeText(getActivity(), "没有评论", Toast.LENGTH_SHORT).show();
							}
							noComment.setVisibility(View.VISIBLE);
							return;
						}
						
						JsonObject obj = null;
						try{
    						// If the parse or cast fails, the exception is caught and `obj` stays
    						// null, which leads to the load-failed toast below.
    						obj = new JsonParser().parse(json).getAsJsonObject();
    						if(obj!=null&&obj.has(docid)) {
    							JsonArray arr = obj.get(docid).getAsJsonArray();
    							// An empty array shows the empty view only on page 1; on later
    							// pages it falls through to the "no more data" toast.
    							if((arr==null||arr.size()==0)&&page==1) {
    								noComment.setVisibility(View.VISIBLE);
    								
    								Toast.makeText(getActivity(), "没有评论", Toast.LENGTH_SHORT).show();
    								return;
    							}
    						}
    					}catch(Exception e) {
    						e.printStackTrace();
    					}
							if(obj==null) {
								Toast.makeText(getActivity(), "加载失败", Toast.LENGTH_SHORT).show();
								return;
							}
							if(obj.has(docid)) {
								
								Gson gson = new Gson();
								System.out.println("docid::"+obj.get(docid));
								System.out.println("docid::"+obj.get(docid));
								System.out.println("docid::"+obj.get(docid));
						
								 ArrayList<CommentItemCMS> items = gson.fromJson(obj.get(docid).toString(), new TypeToken<List<CommentItemCMS>>() {
						}.getType());
								 
								 if(items==null||items.size()<=0) {
									 Toast.makeText(getActivity(), "没有更多数据了", Toast.LENGTH_SHORT).show();
								 }
								 
								 // Page 1 clears the old comments first, so a refresh does not
								 // duplicate rows.
								 if(page==1) {
									 commentList.clear();
								 }
								 if(items!=null) {
									 commentList.addAll(items);
								 }
								
								 adapter.setDatas(commentList);
								 adapter.notifyDataSetChanged();
								 
								 dcb.returnUrl(url);
							}else {
								noComment.setVisibility(View.VISIBLE);
								Toast.makeText(getActivity(), "没有评论", Toast.LENGTH_SHORT).show();
							}
							
					}

					@Override
					public void error(String error) {
						if (prlv_comment.isRefreshing()) {
							prlv_comment.onRefreshComplete();
						}
						// Undoes the pull-up increment, keeping `page` at 1 or above.
						if(page>1) {
							page--;
						}
						if(getActivity()!=null) {
							Toast.makeText(getActivity(), "加载失败", Toast.LENGTH_SHORT).show();
						}
					}
				});
	}
}
