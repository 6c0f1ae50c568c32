/*
 * Shows one of two ticket lists, chosen by the "which" argument, under four radio tabs, and loads
 * each tab's items from the server the first time that tab is selected. onAttach picks the request
 * controller name from "which". onCreateView builds the views, starts the tab 0 load, and wires
 * tab switches and row clicks. Each loadTabN builds a Base64, URL-encoded request with the current
 * tag and parses the JSON reply with Gson into a per-tab cache map. It then sets that tab's loaded
 * flag and gives the list to the one shared adapter only if its tab is still checked. Row clicks
 * read the same cache map, so they depend on the checked tab's list having been stored.
 */
package com.caldafen.otomarket.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.bratatec.xiqing.R;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.caldafen.otomarket.activity.App;
import com.caldafen.otomarket.activity.CouponDetailActivity;
import com.caldafen.otomarket.activity.MyAccountGroupPurchaseTicketActivity;
import com.caldafen.otomarket.adapter.MyGptCouponEventAdapter;
import com.caldafen.otomarket.bean.RequestData;
import com.caldafen.otomarket.bean.RequestDataAfter;
import com.caldafen.otomarket.bean2.MyCouponItem;
import com.caldafen.otomarket.bean2.MyGptCouponEvent;
import com.caldafen.otomarket.bean2.MyGroupPurchaseTicketItem;
import com.caldafen.otomarket.bean2.User;
import com.caldafen.otomarket.utils.NetXUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MyAccount_GroupPurchaseTicketFragment extends Fragment
{
	/**
	 * Read from App.user in onCreateView; every load sends its user name and password in the
	 * request payload.
	 */
	private   User user;
	private   PullToRefreshListView prlv;
	private   RadioButton rb0,rb1,rb2,rb3;
	private   RadioGroup  rg;
	/**
	 * Cache keyed by tab index 0 to 3, matching rb0 to rb3. It is only created when which is 0, so
	 * it stays null in coupon mode. A null value means that tab's last reply had no items.
	 */
	private Map<Integer,ArrayList<MyGroupPurchaseTicketItem>> mapGpt;
	/**
	 * Same per-tab cache for coupon mode, only created when which is 1.
	 */
	private Map<Integer,ArrayList<MyCouponItem>> mapCoupon;
	private int which;//判断当前是团购券还是优惠券，0--团购券，1--优惠券
	/**
	 * Each flag is set by its loadTabN success callback. Once it is true, selecting that tab shows
	 * the cached list instead of requesting again. An error leaves it false, so the next selection
	 * retries the request.
	 */
	private boolean mFlag0,mFlag1,mFlag2,mFlag3;
	/**
	 * Sent both inside the encoded payload and as the ctl query parameter. It is only assigned in
	 * onAttach, so it stays null if which is neither 0 nor 1.
	 */
	private String ctl;
	//接口请求参数
	private int tag=2,page=1;
	/**
	 * rda, rdAfterBase64 and path are rebuilt on every load, and each load overwrites the previous
	 * values.
	 */
	private RequestDataAfter rda;
	private String rdAfterBase64;
	private String path;
	/**
	 * One adapter serves all four tabs; setGptData or setCouponData swaps the list it shows, and
	 * the mode passed at construction follows which.
	 */
	private MyGptCouponEventAdapter adapter;

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		// getArguments() returns null when no Bundle was set, and this call then throws, so the
		// creating code must always supply "which".
		which=getArguments().getInt("which");
		if (which==0)//团购券
		{
			ctl="uc_coupon";
		}
		else if (which==1)//优惠券
		{
			ctl="uc_youhui";
		}
	}
	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// If App.user is null, the first load fails when it calls user.getUser_name().
		user=App.user;
		View v=inflater.inflate(R.layout.myaccount_gpt_eventfrag, container,false);
		TextView custom_title=(TextView) v.findViewById(R.id.custom_title);
		if (which==0)
		{
			custom_title.setText("我的团购券");
		}
		else if (which==1)
		{
			custom_title.setText("我的优惠券");
		}
		prlv=(PullToRefreshListView) v.findViewById(R.id.prlv_gpt_event);
		rg=(RadioGroup) v.findViewById(R.id.gpt_event_radiogroup);
		rb0=(RadioButton) v.findViewById(R.id.gpt_event_rb0);
		rb1=(RadioButton) v.findViewById(R.id.gpt_event_rb1);
		rb2=(RadioButton) v.findViewById(R.id.gpt_event_rb2);
		rb3=(RadioButton) v.findViewById(R.id.gpt_event_rb3);
		ImageView img_back=(ImageView) v.findViewById(R.id.img_back);
		img_back.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				getActivity().finish();
			}
		});
		//--接口加载数据
		rb0.setChecked(true);
		if (which==0)
		{
			mapGpt=new HashMap<Integer, ArrayList<MyGroupPurchaseTicketItem>>();
		}
		else if (which==1)
		{
			mapCoupon=new HashMap<Integer, ArrayList<MyCouponItem>>();
		}
		// Runs with the initial tag 2 and page 1, which is the same tag the rb0 branch sets.
		loadTab0();
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId)
			{
				// Holds the selected tab's cached list only to decide whether to whiten the list
				// background; the adapter is given the map entry directly.
				ArrayList<MyGroupPurchaseTicketItem> gptItems0=null;
				ArrayList<MyCouponItem> couponItems0=null;
				switch (checkedId)
				{
				case R.id.gpt_event_rb0:

					// Each tab maps to a server status code: rb0 sends 2, rb1 sends 1, rb2 sends 3
					// and rb3 sends 0. tag must be set before loadTabN runs, because the load
					// reads the field.
					tag=2;
					if (which==0)
					{
						gptItems0=mapGpt.get(0);
					}
					else if (which==1)
					{
						couponItems0=mapCoupon.get(0);
					}
					//已加载过的tab直接显示缓存数据，否则请求接口
					if (mFlag0)
					{
						if (which==0)
						{
							// A null or empty cached list leaves the background unchanged; only a
							// non-empty one sets it to white.
							if (gptItems0==null || gptItems0.size()==0)
							{
								
							}
							else
							{
								prlv.setBackgroundColor(Color.parseColor("#FFFFFF"));
							}
							// May pass null when the cached reply was empty, so the adapter then
							// shows no rows for this tab.
							adapter.setGptData(mapGpt.get(0));
						}
						else if (which==1)
						{
							if (couponItems0==null || couponItems0.size()==0)
							{
								
							}
							else
							{
								prlv.setBackgroundColor(Color.parseColor("#FFFFFF"));
							}
							adapter.setCouponData(mapCoupon.get(0));
						}
						
						adapter.notifyDataSetChanged();
					}
					else
					{
						loadTab0();
					}
					break;
				case R.id.gpt_event_rb1:
					// Example: after rb1 has loaded once, returning to it sets tag to 1, finds
					// mFlag1 true, and shows the cached list from key 1 with no network call.
					tag=1;
					if (which==0)
					{
						gptItems0=mapGpt.get(1);
					}
					else if (which==1)
					{
						couponItems0=mapCoupon.get(1);
					}
					if (mFlag1)
					{
						if (which==0)
						{
							if (gptItems0==null || gptItems0.size()==0)
							{
								
							}
							else
							{
								prlv.setBackgroundColor(Color.parseColor("#FFFFFF"));
							}
							adapter.setGptData(mapGpt.get(1));
						}
						else if (which==1)
						{
							if (couponItems0==null || couponItems0.size()==0)
							{
								
							}
							else
							{
								prlv.setBackgroundColor(Color.parseColor("#FFFFFF"));
							}
							adapter.setCouponData(mapCoupon.get(1));
						}
						adapter.notifyDataSetChanged();
					}
					else
					{
						loadTab1();
					}
					break;
				case R.id.gpt_event_rb2:
					// rb2 is cached under key 2 but requests status 3, so the map key and tag
					// differ for this tab.
					tag=3;
					if (which==0)
					{
						gptItems0=mapGpt.get(2);
					}
					else if (which==1)
					{
						couponItems0=mapCoupon.get(2);
					}
					if (mFlag2)
					{
						if (which==0)
						{
							if (gptItems0==null || gptItems0.size()==0)
							{
								
							}
							else
							{
								prlv.setBackgroundColor(Color.parseColor("#FFFFFF"));
							}
							adapter.setGptData(mapGpt.get(2));
						}
						else if (which==1)
						{
							if (couponItems0==null || couponItems0.size()==0)
							{
								
							}
							else
							{
								prlv.setBackgroundColor(Color.parseColor("#FFFFFF"));
							}
							adapter.setCouponData(mapCoupon.get(2));
						}
						adapter.notifyDataSetChanged();
					}
					else
					{
						loadTab2();
					}
					break;
				case R.id.gpt_event_rb3:
					// rb3 sends tag 0 and is cached under key 3.
					tag=0;
					if (which==0)
					{
						gptItems0=mapGpt.get(3);
					}
					else if (which==1)
					{
						couponItems0=mapCoupon.get(3);
					}
					if (mFlag3)
					{
						if (which==0)
						{
							if (gptItems0==null || gptItems0.size()==0)
							{
								
							}
							else
							{
								prlv.setBackgroundColor(Color.parseColor("#FFFFFF"));
							}
							adapter.setGptData(mapGpt.get(3));
						}
						else if (which==1)
						{
							if (couponItems0==null || couponItems0.size()==0)
							{
								
							}
							else
							{
								prlv.setBackgroundColor(Color.parseColor("#FFFFFF"));
							}
							adapter.setCouponData(mapCoupon.get(3));
						}
						adapter.notifyDataSetChanged();
					}
					else
					{
						loadTab3();
					}
					break;
				default:
					break;
				}
			}
		});
		// The adapter's mode is fixed here from which, and it must stay consistent with which
		// setter the tab handlers call.
		adapter=new MyGptCouponEventAdapter(getActivity(), which);
		prlv.setAdapter(adapter);
		prlv.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			//position的计算从headerView算起，所以取数据时减1
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id)
			{
				MyGroupPurchaseTicketItem gptItem=null;
				MyCouponItem couponItem=null;
				// Reads the list for the checked tab. If that tab's entry is null or missing,
				// get(position-1) cannot run and the click throws.
				switch (rg.getCheckedRadioButtonId())
				{
				case R.id.gpt_event_rb0:
					if (which==0)
					{
						gptItem=mapGpt.get(0).get(position-1);
					}
					else if (which==1)
					{
						couponItem=mapCoupon.get(0).get(position-1);
					}
					break;
				case R.id.gpt_event_rb1:
					if (which==0)
					{
						gptItem=mapGpt.get(1).get(position-1);
					}
					else if (which==1)
					{
						couponItem=mapCoupon.get(1).get(position-1);
					}
					break;
				case R.id.gpt_event_rb2:
					if (which==0)
					{
						gptItem=mapGpt.get(2).get(position-1);
					}
					else if (which==1)
					{
						couponItem=mapCoupon.get(2).get(position-1);
					}
					break;
				case R.id.gpt_event_rb3:
					if (which==0)
					{
						gptItem=mapGpt.get(3).get(position-1);
					}
					else if (which==1)
					{
						couponItem=mapCoupon.get(3).get(position-1);
					}
					break;
				default:
					break;
				}
				//设置item的跳转
				if (which==0)
				{
					//团购券
					Intent intent=new Intent(getActivity(),MyAccountGroupPurchaseTicketActivity.class);
					Bundle b=new Bundle();
					b.putString("flag", "团购券详情");
					// putSerializable requires MyGroupPurchaseTicketItem to be Serializable; the
					// detail screen receives the whole item plus a title string under "flag".
					b.putSerializable("item", gptItem);
					intent.putExtras(b);
					startActivity(intent);
				}
				else if (which==1)
				{
					//优惠券
					Intent i=new Intent(getActivity(),CouponDetailActivity.class);
					// The coupon detail screen receives only the id, converted to text by
					// concatenating with an empty string.
					i.putExtra("id", couponItem.getId()+"");
					startActivity(i);
				}
			}
		});
		return v;
	}
	//--加载团购券/优惠券操作
	/**
	 * 接口加载数据，加载团购券/优惠券--tab0，全部
	 * */
	private void loadTab0()
	{
		// Shows the refresh indicator; both callbacks end it with onRefreshComplete.
		prlv.setRefreshing();
		// These values become the query parameters appended after the encoded payload.
		rda=new RequestDataAfter(0, 1, ctl, null, "app", "android");
		RequestData rd=new RequestData(App.city_id, ctl, user.getUser_name(), App.m_latitude, App.m_longitude, page, user.getUser_pwd(), App.sess_id, tag, 0);
		String rdBeforeBase64=RequestData.getJsonPageTag(rd);
		// Base64.DEFAULT output can contain '+', '/', '=' and line breaks. The URLEncoder step
		// escapes them so the payload survives inside the URL.
		rdAfterBase64=Base64.encodeToString(rdBeforeBase64.getBytes(), Base64.DEFAULT);
		try
		{
			rdAfterBase64=URLEncoder.encode(rdAfterBase64, "UTF-8");
		} catch (UnsupportedEncodingException e)
		{
			// UTF-8 is a charset every Java platform supports, so this branch is not reached in
			// practice.
			e.printStackTrace();
		}
		// The payload is concatenated directly onto App.baseUrl, so the base URL must end where
		// the encoded payload is expected, followed by the fixed parameters.
		path=App.baseUrl+rdAfterBase64+"&i_type="+rda.getI_type()+"&r_type="+rda.getR_type()
				+"&ctl="+rda.getCtl()+"&act="+rda.getAct()+"&from="+rda.getFrom()
				+"&dev_type="+rda.getDev_type();
		NetXUtils.getJson(getActivity(), path, new NetXUtils.NetState()
		{
			@Override
			public void ok(String t)
			{
				
				if (prlv.isRefreshing())
				{
					prlv.onRefreshComplete();
				}
				// Marks tab 0 as loaded for any successful reply, including one with no items.
				mFlag0=true;
				// Expects a JSON object with an integer "return" field; a body that is not a JSON
				// object throws here inside the callback.
				JsonObject o=new JsonParser().parse(t).getAsJsonObject();
				int returnFlag=o.get("return").getAsInt();
				ArrayList<MyGroupPurchaseTicketItem> gptItems=null;
				ArrayList<MyCouponItem> couponItems=null;
				Gson gson=new Gson();
				if (which==0)
				{
					// The "item" array is parsed into the element type that matches the current
					// mode.
					gptItems=gson.fromJson(o.get("item"), new TypeToken<ArrayList<MyGroupPurchaseTicketItem>>(){}.getType());
				}
				else if (which==1)
				{
					couponItems=gson.fromJson(o.get("item"), new TypeToken<ArrayList<MyCouponItem>>(){}.getType());
				}
				// The whole body is parsed a second time into MyGptCouponEvent; its getItem()
				// result decides between the empty and non-empty branches below.
				MyGptCouponEvent mgpt=gson.fromJson(t, MyGptCouponEvent.class);
				mgpt.setReturnFlag(returnFlag);

				if (mgpt.getItem()==null || mgpt.getItem().size()==0)
				{
					if (which==0)
					{
						mapGpt.put(0, null);
					}
					else if (which==0)
					{
						mapCoupon.put(0, null);
					}
					
				}
				else
				{
					if (which==0)
					{
						// The non-empty branch stores the typed list and turns the list background
						// white.
						mapGpt.put(0, gptItems);
					}
					else if (which==1)
					{
						mapCoupon.put(0, couponItems);
					}
					prlv.setBackgroundColor(Color.parseColor("#FFFFFF"));
				}
				//已切换到别的tab时只缓存，不显示
				if (rg.getCheckedRadioButtonId()!=R.id.gpt_event_rb0)
				{
					return;
				}
				//判断适配哪个数据
				if (which==0)
				{
					// The cached entry may be null after an empty reply, in which case the adapter
					// is given null.
					adapter.setGptData(mapGpt.get(0));
				}
				else if (which==1)
				{
					adapter.setCouponData(mapCoupon.get(0));
				}
				adapter.notifyDataSetChanged();
			}
			@Override
			public void error(String e)
			{
				if (prlv.isRefreshing())
				{
					prlv.onRefreshComplete();
				}
				// A failed load shows a toast and leaves mFlag0 false, so selecting tab 0 again
				// repeats the request.
				App.toastMessage(prlv.getContext(), "加载失败");
			}
		});
	}
	/**
	 * tab1，未使用
	 * */
	private void loadTab1()
	{
		// Same request flow as loadTab0, except the payload carries tag 1, set by the tab listener
		// before this call.
		prlv.setRefreshing();
		rda=new RequestDataAfter(0, 1, ctl, null, "app", "android");
		RequestData rd=new RequestData(App.city_id, ctl, user.getUser_name(), App.m_latitude, App.m_longitude, page, user.getUser_pwd(), App.sess_id, tag, 0);
		String rdBeforeBase64=RequestData.getJsonPageTag(rd);
		rdAfterBase64=Base64.encodeToString(rdBeforeBase64.getBytes(), Base64.DEFAULT);
		try
		{
			rdAfterBase64=URLEncoder.encode(rdAfterBase64, "UTF-8");
		} catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		path=App.baseUrl+rdAfterBase64+"&i_type="+rda.getI_type()+"&r_type="+rda.getR_type()
				+"&ctl="+rda.getCtl()+"&act="+rda.getAct()+"&from="+rda.getFrom()
				+"&dev_type="+rda.getDev_type();
		NetXUtils.getJson(getActivity(), path, new NetXUtils.NetState()
		{
			@Override
			public void ok(String t)
			{
				if (prlv.isRefreshing())
				{
					prlv.onRefreshComplete();
				}
				// Marks tab 1 as loaded so later selections of rb1 use the map entry at key 1.
				mFlag1=true;
				JsonObject o=new JsonParser().parse(t).getAsJsonObject();
				int returnFlag=o.get("return").getAsInt();
				ArrayList<MyGroupPurchaseTicketItem> gptItems=null;
				ArrayList<MyCouponItem> couponItems=null;
				Gson gson=new Gson();
				if (which==0)
				{
					gptItems=gson.fromJson(o.get("item"), new TypeToken<ArrayList<MyGroupPurchaseTicketItem>>(){}.getType());
				}
				else if (which==1)
				{
					couponItems=gson.fromJson(o.get("item"), new TypeToken<ArrayList<MyCouponItem>>(){}.getType());
				}
				MyGptCouponEvent mgpt=gson.fromJson(t, MyGptCouponEvent.class);
				mgpt.setReturnFlag(returnFlag);
				System.out.println(mgpt);

				// The empty-reply branch stores null under key 1 in the gpt cache.
				if (mgpt.getItem()==null || mgpt.getItem().size()==0)
				{
					if (which==0)
					{
						mapGpt.put(1, null);
					}
					else if (which==0)
					{
						mapCoupon.put(1, null);
					}
				}
				else
				{
					if (which==0)
					{
						mapGpt.put(1, gptItems);
					}
					else if (which==1)
					{
						mapCoupon.put(1, couponItems);
					}
					prlv.setBackgroundColor(Color.parseColor("#FFFFFF"));
				}
				//已切换到别的tab时只缓存，不显示
				if (rg.getCheckedRadioButtonId()!=R.id.gpt_event_rb1)
				{
					return;
				}
				//判断适配哪个数据
				if (which==0)
				{
					adapter.setGptData(mapGpt.get(1));
				}
				else if (which==1)
				{
					adapter.setCouponData(mapCoupon.get(1));
				}
				adapter.notifyDataSetChanged();
			}
			@Override
			public void error(String e)
			{
				if (prlv.isRefreshing())
				{
					prlv.onRefreshComplete();
				}
				// Leaves mFlag1 false, so reselecting rb1 retries the request.
				App.toastMessage(prlv.getContext(), "加载失败");
			}
		});
	}
	/**
	 * tab2，已使用
	 * */
	private void loadTab2()
	{
		// Same flow for rb2; at this point tag holds 3.
		prlv.setRefreshing();
		rda=new RequestDataAfter(0, 1, ctl, null, "app", "android");
		RequestData rd=new RequestData(App.city_id, ctl, user.getUser_name(), App.m_latitude, App.m_longitude, page, user.getUser_pwd(), App.sess_id, tag, 0);
		String rdBeforeBase64=RequestData.getJsonPageTag(rd);
		rdAfterBase64=Base64.encodeToString(rdBeforeBase64.getBytes(), Base64.DEFAULT);
		try
		{
			rdAfterBase64=URLEncoder.encode(rdAfterBase64, "UTF-8");
		} catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		path=App.baseUrl+rdAfterBase64+"&i_type="+rda.getI_type()+"&r_type="+rda.getR_type()
				+"&ctl="+rda.getCtl()+"&act="+rda.getAct()+"&from="+rda.getFrom()
				+"&dev_type="+rda.getDev_type();
		NetXUtils.getJson(getActivity(), path, new NetXUtils.NetState()
		{
			@Override
			public void ok(String t)
			{
				if (prlv.isRefreshing())
				{
					prlv.onRefreshComplete();
				}
				// Marks tab 2 as loaded so later selections of rb2 use key 2.
				mFlag2=true;
				JsonObject o=new JsonParser().parse(t).getAsJsonObject();
				int returnFlag=o.get("return").getAsInt();
				ArrayList<MyGroupPurchaseTicketItem> gptItems=null;
				ArrayList<MyCouponItem> couponItems=null;
				Gson gson=new Gson();
				if (which==0)
				{
					gptItems=gson.fromJson(o.get("item"), new TypeToken<ArrayList<MyGroupPurchaseTicketItem>>(){}.getType());
				}
				else if (which==1)
				{
					couponItems=gson.fromJson(o.get("item"), new TypeToken<ArrayList<MyCouponItem>>(){}.getType());
				}
				MyGptCouponEvent mgpt=gson.fromJson(t, MyGptCouponEvent.class);
				mgpt.setReturnFlag(returnFlag);
				System.out.println(mgpt);

				if (mgpt.getItem()==null || mgpt.getItem().size()==0)
				{
					if (which==0)
					{
						mapGpt.put(2, null);
					}
					else if (which==0)
					{
						mapCoupon.put(2, null);
					}
				}
				else
				{
					if (which==0)
					{
						mapGpt.put(2, gptItems);
					}
					else if (which==1)
					{
						mapCoupon.put(2, couponItems);
					}
					prlv.setBackgroundColor(Color.parseColor("#FFFFFF"));
				}
				//已切换到别的tab时只缓存，不显示
				if (rg.getCheckedRadioButtonId()!=R.id.gpt_event_rb2)
				{
					return;
				}
				//判断适配哪个数据
				if (which==0)
				{
					adapter.setGptData(mapGpt.get(2));
				}
				else if (which==1)
				{
					adapter.setCouponData(mapCoupon.get(2));
				}
				adapter.notifyDataSetChanged();
			}
			@Override
			public void error(String e)
			{
				if (prlv.isRefreshing())
				{
					prlv.onRefreshComplete();
				}
				// The flag stays false, so the next selection of rb2 requests again.
				App.toastMessage(prlv.getContext(), "加载失败");
			}
		});
	}
	/**
	 * tab3，已失效
	 * */
	private void loadTab3()
	{
		// Same flow for rb3; at this point tag holds 0.
		prlv.setRefreshing();
		rda=new RequestDataAfter(0, 1, ctl, null, "app", "android");
		RequestData rd=new RequestData(App.city_id, ctl, user.getUser_name(), App.m_latitude, App.m_longitude, page, user.getUser_pwd(), App.sess_id, tag, 0);
		String rdBeforeBase64=RequestData.getJsonPageTag(rd);
		rdAfterBase64=Base64.encodeToString(rdBeforeBase64.getBytes(), Base64.DEFAULT);
		try
		{
			rdAfterBase64=URLEncoder.encode(rdAfterBase64, "UTF-8");
		} catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		path=App.baseUrl+rdAfterBase64+"&i_type="+rda.getI_type()+"&r_type="+rda.getR_type()
				+"&ctl="+rda.getCtl()+"&act="+rda.getAct()+"&from="+rda.getFrom()
				+"&dev_type="+rda.getDev_type();
		NetXUtils.getJson(getActivity(), path, new NetXUtils.NetState()
		{
			@Override
			public void ok(String t)
			{
				if (prlv.isRefreshing())
				{
					prlv.onRefreshComplete();
				}
				// Marks tab 3 as loaded so later selections of rb3 use key 3.
				mFlag3=true;
				JsonObject o=new JsonParser().parse(t).getAsJsonObject();
				int returnFlag=o.get("return").getAsInt();
				ArrayList<MyGroupPurchaseTicketItem> gptItems=null;
				ArrayList<MyCouponItem> couponItems=null;
				Gson gson=new Gson();
				if (which==0)
				{
					gptItems=gson.fromJson(o.get("item"), new TypeToken<ArrayList<MyGroupPurchaseTicketItem>>(){}.getType());
				}
				else if (which==1)
				{
					couponItems=gson.fromJson(o.get("item"), new TypeToken<ArrayList<MyCouponItem>>(){}.getType());
				}
				MyGptCouponEvent mgpt=gson.fromJson(t, MyGptCouponEvent.class);
				mgpt.setReturnFlag(returnFlag);
				System.out.println(mgpt);

				if (mgpt.getItem()==null || mgpt.getItem().size()==0)
				{
					if (which==0)
					{
						mapGpt.put(3, null);
					}
					else if (which==0)
					{
						mapCoupon.put(3, null);
					}
				}
				else
				{
					if (which==0)
					{
						mapGpt.put(3, gptItems);
					}
					else if (which==1)
					{
						mapCoupon.put(3, couponItems);
					}
					prlv.setBackgroundColor(Color.parseColor("#FFFFFF"));
				}
				//已切换到别的tab时只缓存，不显示
				if (rg.getCheckedRadioButtonId()!=R.id.gpt_event_rb3)
				{
					return;
				}
				//判断适配哪个数据
				if (which==0)
				{
					adapter.setGptData(mapGpt.get(3));
				}
				else if (which==1)
				{
					adapter.setCouponData(mapCoupon.get(3));
				}
				adapter.notifyDataSetChanged();
			}
			@Override
			public void error(String e)
			{
				if (prlv.isRefreshing())
				{
					prlv.onRefreshComplete();
				}
				// The flag stays false, so selecting rb3 again repeats the request.
				App.toastMessage(prlv.getContext(), "加载失败");
			}
		});
	}
}
