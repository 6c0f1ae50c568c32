/*
 * Lets the user create a new delivery address or edit and delete an existing one, choosing the
 * region from a four-level list (country, province, city, district). The "flag" argument picks the
 * mode in onAttach, and onAttach fills matching region names and ids that initView, the region
 * dialogs and submit all read. Tapping the city field opens a picker dialog and loads the region
 * list into datas, either from a cached region.txt file or from the server, and the server reply
 * is then written to that file. Each level dialog filters datas by level and by the parent id
 * currently picked. Submit and delete both go through loadData1, which reads the shared act and
 * ctl fields set just before the call.
 */
package com.caldafen.otomarket.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.bratatec.xiqing.R;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.caldafen.otomarket.activity.App;
import com.caldafen.otomarket.adapter.MySendAddressChooseRegionAdapter;
import com.caldafen.otomarket.bean.RequestData;
import com.caldafen.otomarket.bean.RequestDataAfter;
import com.caldafen.otomarket.bean2.Consignee;
import com.caldafen.otomarket.bean2.DeliveryRegion;
import com.caldafen.otomarket.bean2.DeliveryRegionList;
import com.caldafen.otomarket.bean2.User;
import com.caldafen.otomarket.utils.NetXUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的账户-配送方式-编辑配送地址、新建配送地址
 *
 */
public class MyAccount_SendAddressNewEditFragment extends Fragment implements View.OnFocusChangeListener,View.OnClickListener{

	private View view;
	private EditText name;
	private View nameClear;
	private EditText mobile;
	private View mobileClear;
	private EditText addressDetail;
	private View addressDetailClear;
	private EditText postcode;
	private View postcodeClear;
	private View submit;
	private TextView city;
	private TextView lv1;
	private TextView lv2;
	private TextView lv3;
	private TextView lv4;
	/**
	 * Region names picked in the dialogs but not yet confirmed; OK copies them into the city field
	 * text.
	 */
	private String lv1_temp;
	private String lv2_temp;
	private String lv3_temp;
	private String lv4_temp;
	/**
	 * Region ids picked in the dialogs but not yet confirmed; each lower-level list filters on the
	 * id one level up.
	 */
	private int region_lv1_temp;
	private int region_lv2_temp;
	private int region_lv3_temp;
	private int region_lv4_temp;
	/**
	 * Mode string from the arguments: "编辑配送地址" means edit, and any other value is handled as
	 * create in onAttach.
	 */
	private  String flag;

	private User user;
	/**
	 * Request controller name sent with every call; save and delete switch it to "uc_address", so
	 * loadDeliveryRegion sets it back before downloading.
	 */
	private String ctl = "delivery_region";
	private Consignee consignee;
	/**
	 * Confirmed region ids sent on submit; they change only when the region dialog's OK is
	 * pressed.
	 */
	private int region_lv1;
	private int region_lv2;
	private int region_lv3;
	private int region_lv4;
	private ArrayList<DeliveryRegion> datas = new ArrayList<DeliveryRegion>();//地区列表下载或读出之前为空
	private AlertDialog countryDialog;//国家
	private AlertDialog provinceDialog;//省份
	private AlertDialog cityDialog;//城市
	private AlertDialog districtDialog;//地区
	/**
	 * Raw server reply for the region list, kept so the background writer in regionFile(1) can
	 * save it.
	 */
	private String json;
	/**
	 * JSON body built by submitNewEditAddress and sent by loadData1 when act is "save".
	 */
	private String mapRequestData;
	/**
	 * Action for loadData1: "save" sends mapRequestData, and "del" builds a delete request for the
	 * current consignee.
	 */
	private String act;
	/**
	 * Chooses which RequestData serializer loadData uses; set by the city-field click before the
	 * region list loads.
	 */
	private boolean isDownloadRegion;
	/**
	 * Runs before onCreateView, so every region field is set before any view reads it. Arguments
	 * must hold "flag", and in edit mode also a "consignee" whose region ids parse as integers, or
	 * parseInt throws NumberFormatException. Temp and confirmed ids start equal, so the level
	 * lists open filtered by the stored region, and Cancel leaves the confirmed ids untouched.
	 * Create mode uses fixed default names, with ids set in the same order as those names.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		flag = getArguments().getString("flag");
		if("编辑配送地址".equals(flag)){//编辑配送地址
			consignee = (Consignee) getArguments().getSerializable("consignee");
			lv1_temp = consignee.getRegion_lv1_name();
			lv2_temp = consignee.getRegion_lv2_name();
			lv3_temp = consignee.getRegion_lv3_name();
			lv4_temp = consignee.getRegion_lv4_name();
			
			region_lv1 = Integer.parseInt(consignee.getRegion_lv1());
			region_lv2 = Integer.parseInt(consignee.getRegion_lv2());
			region_lv3 = Integer.parseInt(consignee.getRegion_lv3());
			region_lv4 = Integer.parseInt(consignee.getRegion_lv4());
			
			region_lv1_temp = Integer.parseInt(consignee.getRegion_lv1());
			region_lv2_temp = Integer.parseInt(consignee.getRegion_lv2());
			region_lv3_temp = Integer.parseInt(consignee.getRegion_lv3());
			region_lv4_temp = Integer.parseInt(consignee.getRegion_lv4());
		}else{//创建配送地址
			lv1_temp = "中国";
			lv2_temp = "北京";
			lv3_temp = "北京";
			lv4_temp = "东城区";
			region_lv1 = 1;
			region_lv2 = 2;
			region_lv3 = 52;
			region_lv4 = 500;
			
			region_lv1_temp = 1;
			region_lv2_temp = 2;
			region_lv3_temp = 52;
			region_lv4_temp = 500;
		}
	}

	/**
	 * Takes the current user from App.user, which loadData and loadData1 read for the password and
	 * user name.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		user = App.user;
		view = inflater.inflate(R.layout.myaccount_sendaddress_item_new_edit, container, false);

		initView();

		return view;
	}

	/**
	 * Finds the form views, fills them from the consignee in edit mode, and registers this
	 * fragment as the focus and click listener, so onFocusChange and onClick switch on view ids.
	 */
	private void initView() {
		View back = view.findViewById(R.id.img_back);
		TextView title = (TextView) view.findViewById(R.id.custom_title);
		View del = view.findViewById(R.id.del);
		name = (EditText) view.findViewById(R.id.myaccount_sendstyle_new_edit_name);
		mobile = (EditText) view.findViewById(R.id.myaccount_sendstyle_new_edit_mobile);
		city = (TextView) view.findViewById(R.id.myaccount_sendstyle_new_edit_city);
		addressDetail = (EditText) view.findViewById(R.id.myaccount_sendstyle_new_edit_address_detail);
		postcode = (EditText) view.findViewById(R.id.myaccount_sendstyle_new_edit_postcode);

		if("编辑配送地址".equals(flag)){
			name.setText(consignee.getConsignee());
			mobile.setText(consignee.getMobile());
			city.setText(consignee.getRegion_lv1_name()+" "+consignee.getRegion_lv2_name()+" "+consignee.getRegion_lv3_name()+" "+consignee.getRegion_lv4_name());
			addressDetail.setText(consignee.getAddress());
			postcode.setText(consignee.getZip());
		}
		nameClear = view.findViewById(R.id.myaccount_sendstyle_new_edit_name_clear);
		mobileClear = view.findViewById(R.id.myaccount_sendstyle_new_edit_mobile_clear);
		addressDetailClear = view.findViewById(R.id.myaccount_sendstyle_new_edit_address_detail_clear);
		postcodeClear = view.findViewById(R.id.myaccount_sendstyle_new_edit_postcode_clear);
		submit = view.findViewById(R.id.myaccount_sendstyle_new_edit_submit);
		name.setOnFocusChangeListener(this);
		mobile.setOnFocusChangeListener(this);
		addressDetail.setOnFocusChangeListener(this);
		postcode.setOnFocusChangeListener(this);

		nameClear.setOnClickListener(this);
		mobileClear.setOnClickListener(this);
		addressDetailClear.setOnClickListener(this);
		postcodeClear.setOnClickListener(this);

		city.setOnClickListener(this);
		back.setOnClickListener(this);
		del.setOnClickListener(this);
		submit.setOnClickListener(this);
		
		title.setText(flag);
		// The delete button is hidden only when flag is exactly "新增配送地址"; any other create-mode
		// flag still shows it.
		if(flag.equals("新增配送地址")){
			del.setVisibility(View.GONE);
		}
	}

	/**
	 * Shows each field's clear button only while that field has focus, so at most one clear button
	 * shows at a time.
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		switch(v.getId()){
		case R.id.myaccount_sendstyle_new_edit_name:
			if(hasFocus){
				nameClear.setVisibility(View.VISIBLE);
			}else{
				nameClear.setVisibility(View.GONE);
			}
			break;
		case R.id.myaccount_sendstyle_new_edit_mobile:
			if(hasFocus){
				mobileClear.setVisibility(View.VISIBLE);
			}else{
				mobileClear.setVisibility(View.GONE);
			}
			break;
		case R.id.myaccount_sendstyle_new_edit_address_detail:
			if(hasFocus){
				addressDetailClear.setVisibility(View.VISIBLE);
			}else{
				addressDetailClear.setVisibility(View.GONE);
			}
			break;
		case R.id.myaccount_sendstyle_new_edit_postcode:
			if(hasFocus){
				postcodeClear.setVisibility(View.VISIBLE);
			}else{
				postcodeClear.setVisibility(View.GONE);
			}
			break;
		}
	}
	/**
	 * All clicks go through here, including the four level labels inside the region dialog, which
	 * chooseCity registers to this fragment.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.img_back:
			getActivity().finish();
			break;
		// These ids live in the dialog inflated by chooseCity, and each one opens the list for
		// that level.
		case R.id.myaccount_sendaddress_chooseregion_lv1:
			country();
			break;
		case R.id.myaccount_sendaddress_chooseregion_lv2:
			province();
			break;
		case R.id.myaccount_sendaddress_chooseregion_lv3:
			city();
			break;
		case R.id.myaccount_sendaddress_chooseregion_lv4:
			district();
			break;
		// Sets act and ctl before loadData1 reads them to build a delete request for consignee's
		// id.
		case R.id.del:
			act = "del";
			ctl = "uc_address";
			loadData1();
			break;
		case R.id.myaccount_sendstyle_new_edit_name_clear:
			name.setText("");
			break;
		case R.id.myaccount_sendstyle_new_edit_mobile_clear:
			mobile.setText("");
			break;
		case R.id.myaccount_sendstyle_new_edit_city:
			// The dialog opens before the region data arrives, so the level lists stay empty until
			// loadDeliveryRegion fills datas.
			isDownloadRegion = true;
			chooseCity();
			loadDeliveryRegion();
			break;
		case R.id.myaccount_sendstyle_new_edit_address_detail_clear:
			addressDetail.setText("");
			break;
		case R.id.myaccount_sendstyle_new_edit_postcode_clear:
			postcode.setText("");
			break;
		case R.id.myaccount_sendstyle_new_edit_submit:
			submitNewEditAddress();
			break;
		}
	}
	//选择城市
	private void chooseCity(){
		// Builds the four-level picker dialog and stores its labels in lv1..lv4, so the level
		// dialogs and their item clicks can update the text. The labels start from the consignee's
		// stored names or from fixed defaults, not from earlier unconfirmed picks.
		final AlertDialog ad = new AlertDialog.Builder(getActivity()).create();
		View chooseregion = LayoutInflater.from(getActivity()).inflate(R.layout.myaccount_sendaddress_chooseregion, null);
		lv1 = (TextView) chooseregion.findViewById(R.id.myaccount_sendaddress_chooseregion_lv1);
		lv2 = (TextView) chooseregion.findViewById(R.id.myaccount_sendaddress_chooseregion_lv2);
		lv3 = (TextView) chooseregion.findViewById(R.id.myaccount_sendaddress_chooseregion_lv3);
		lv4 = (TextView) chooseregion.findViewById(R.id.myaccount_sendaddress_chooseregion_lv4);
		Button cancel = (Button) chooseregion.findViewById(R.id.myaccount_sendaddress_chooseregion_cancel);
		Button ok = (Button) chooseregion.findViewById(R.id.myaccount_sendaddress_chooseregion_ok);

		lv1.setOnClickListener(this);
		lv2.setOnClickListener(this);
		lv3.setOnClickListener(this);
		lv4.setOnClickListener(this);

		if("编辑配送地址".equals(flag)){
			lv1.setText(consignee.getRegion_lv1_name());
			lv2.setText(consignee.getRegion_lv2_name());
			lv3.setText(consignee.getRegion_lv3_name());
			lv4.setText(consignee.getRegion_lv4_name());
		}else{
			lv1.setText("中国");
			lv2.setText("北京");
			lv3.setText("北京");
			lv4.setText("东城区");
		}

		//取消
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ad.dismiss();
			}
		});

		//确定
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// OK commits the temp ids to the ids that submit sends, and shows the temp names
				// in the city field; Cancel just closes and commits nothing.
				region_lv1 = region_lv1_temp;
				region_lv2 = region_lv2_temp;
				region_lv3 = region_lv3_temp;
				region_lv4 = region_lv4_temp;
				
				city.setText(lv1_temp+" "+lv2_temp+" "+lv3_temp+" "+lv4_temp);
				System.out.println(region_lv1_temp+".."+region_lv2_temp+".."+region_lv3_temp+".."+region_lv4_temp);
				System.out.println(region_lv1_temp+".."+region_lv2_temp+".."+region_lv3_temp+".."+region_lv4_temp);
				System.out.println(region_lv1_temp+".."+region_lv2_temp+".."+region_lv3_temp+".."+region_lv4_temp);
				System.out.println(region_lv1_temp+".."+region_lv2_temp+".."+region_lv3_temp+".."+region_lv4_temp);
				
				ad.dismiss();
			}
		});
		// The content view is set after show() because AlertDialog installs its own content during
		// its first show, which would replace a view set earlier.
		ad.show();
		ad.getWindow().setContentView(chooseregion);
	}

	//下载全国地区列表
	private void loadData() {
		// Builds the request as JSON, Base64-encodes it, URL-encodes it, and appends plain query
		// parameters after it. URL encoding is needed because Base64.DEFAULT output can hold '+',
		// '/', '=' and line breaks.
		RequestData rd = new RequestData(App.city_id, ctl, null, App.m_latitude, App.m_longitude, user.getUser_pwd(), App.sess_id);
		String rdJson;
		if(isDownloadRegion){
			rdJson = RequestData.getJsonDeliveryRegion(rd);
		}else{
			rdJson = RequestData.getJson(rd);
		}
		String requestData = Base64.encodeToString(rdJson.getBytes(), Base64.DEFAULT);
		try {
			requestData = URLEncoder.encode(requestData, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		RequestDataAfter rda = new RequestDataAfter(0, 1, ctl, null, "app", "android");
		String after = "&i_type=" + rda.getI_type() + "&r_type="
				+ rda.getR_type() + "&ctl=" + rda.getCtl()
				+ "&act=" + rda.getAct() + "&from=" + rda.getFrom()
				+ "&dev_type=" + rda.getDev_type();
		String path = App.baseUrl + requestData + after;
		NetXUtils.getJson(getActivity(), path, new NetXUtils.NetState() {

			@Override
			public void ok(String data) {
				// Parses the reply into datas for the level dialogs, then saves the raw text to
				// region.txt so later opens read the file and skip the download.
				Gson gson = new Gson();
				DeliveryRegionList deliveryRegionList = gson.fromJson(data, DeliveryRegionList.class);
				datas = deliveryRegionList.getRegion_list();
				json = data;
				regionFile(1);//1:把全国地区列表写入文件
			}

			@Override
			public void error(String data) {
				// On failure datas stays as it was, so the level lists stay empty if no earlier
				// load filled them.
				App.toastMessage(view.getContext(), "加载失败");
			}
		});
	}
	
	private void loadData1() {
		// Callers set act and ctl right before calling; ctl goes both into the "del" payload and
		// into the query string.
		String requestData = null;
		if("save".equals(act)){
			requestData = Base64.encodeToString(mapRequestData.getBytes(), Base64.DEFAULT);
		}else if("del".equals(act)){
			// The delete payload carries the user name and the consignee id parsed as an integer,
			// so a non-numeric id throws NumberFormatException here.
			RequestData rd = new RequestData(App.city_id, ctl, user.getUser_name(), App.m_latitude, App.m_longitude, user.getUser_pwd(), App.sess_id);
			int id = Integer.parseInt(consignee.getId());
			rd.setAct(act);
			requestData = Base64.encodeToString(RequestData.getJsonActId(rd, id).getBytes(), Base64.DEFAULT);
		}
		try {
			requestData = URLEncoder.encode(requestData, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		RequestDataAfter rda = new RequestDataAfter(0, 1, ctl, act, "app", "android");
		String after = "&i_type=" + rda.getI_type() + "&r_type="
				+ rda.getR_type() + "&ctl=" + rda.getCtl()
				+ "&act=" + rda.getAct() + "&from=" + rda.getFrom()
				+ "&dev_type=" + rda.getDev_type();
		String path = App.baseUrl + requestData + after;
		NetXUtils.getJson(getActivity(), path, new NetXUtils.NetState() {

			@Override
			public void ok(String data) {
				System.out.println("result : " + data);
				// The reply is only printed; on success the activity closes if the fragment is
				// still attached, and an error does nothing.
				if(getActivity() != null){//页面已离开时不再关闭
					getActivity().finish();
				}
			}

			@Override
			public void error(String data) {
			}
		});
	}

	/**
	 * Reads region.txt from the parent of the app's external cache dir when it exists, and
	 * downloads otherwise. Both paths need external storage to be mounted, and if it is not, a
	 * toast appears and datas stays empty.
	 */
	private void loadDeliveryRegion(){
		boolean mExternalStorageAvailable;
		String state = Environment.getExternalStorageState();
		if(Environment.MEDIA_MOUNTED.equals(state)){
			mExternalStorageAvailable = true;
		}else{
			mExternalStorageAvailable = false;
		}
		if(mExternalStorageAvailable){
			File cacheDir = getActivity().getExternalCacheDir();
			File region = new File(cacheDir.getParent(), "region.txt");
			if(!region.exists()){//文件不存在
				// ctl may still be "uc_address" from an earlier save or delete, so it is reset
				// before the region request.
				ctl = "delivery_region";
				loadData();//下载全国地区列表
			}else{//文件存在，解析
				regionFile(0);//0:解析地区列表
			}
		}else{
			Toast.makeText(getActivity(), "没有读写文件权限", Toast.LENGTH_SHORT).show();
		}
	}

	//1:全国地区列表写入文件；其他:从文件解析地区列表
	private void regionFile(final int type) {
		// type 1 writes json to region.txt on a worker thread, and any other value reads and
		// parses the file on the calling thread. Writing runs after a download while the user may
		// have left, so the worker takes its context from view.
		if(type == 1){
			// A new pool is created on every write call, and the one task runs on it.
			ExecutorService pool = Executors.newFixedThreadPool(3);
			Runnable r = new Runnable() {
				@Override
				public void run() {
					File cacheDir = view.getContext().getExternalCacheDir();//页面已离开时getActivity()为空
					File region = new File(cacheDir.getParent(), "region.txt");
					FileOutputStream fos = null;
					OutputStreamWriter osw = null;
					try {
						fos =new FileOutputStream(region);
						osw = new OutputStreamWriter(fos,"utf-8");
						fos.write(json.getBytes());
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}finally{
						try {
							if(fos != null)
								fos.close();
							if(osw != null)
								osw.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			};
			pool.execute(r);
		}else{
			// The read path uses the same file location as loadDeliveryRegion and the writer, so
			// all three must change together.
			File cacheDir = getActivity().getExternalCacheDir();
			File region = new File(cacheDir.getParent(), "region.txt");
			FileInputStream fis = null;
			InputStreamReader isr = null;
			try {
				fis = new FileInputStream(region);
				isr = new InputStreamReader(fis, "utf-8");
				// Reads the file as UTF-8 in 1024-character chunks and appends each chunk up to
				// its length, so a shorter last chunk adds no stale characters.
				char[] b = new char[1024];
				StringBuffer sb = new StringBuffer();
				int len;
				while((len = isr.read(b)) != -1){
					sb.append(b, 0, len);
				}
				//解析字符串，获取region_list
				try {
					JSONObject obj = new JSONObject(sb.toString());
					JSONArray region_list =  (JSONArray) obj.get("region_list");
					// datas is replaced before the loop, so if entry 5 lacks "pid", getString
					// throws, and datas keeps only the first four entries.
					datas = new ArrayList<DeliveryRegion>();
					for(int i=0;i<region_list.length();i++){
						JSONObject regionJson = region_list.getJSONObject(i);
						DeliveryRegion dr = new DeliveryRegion();
						dr.setId(regionJson.getString("id"));
						dr.setPid(regionJson.getString("pid"));
						dr.setName(regionJson.getString("name"));
						dr.setRegion_level(regionJson.getString("region_level"));
						datas.add(dr);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}finally{
				try {
					if(fis != null)
						fis.close();
					if(isr != null)
						isr.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	//国家
	private void country() {
		// Lists every entry with region_level "1"; picking one sets only the country temp values,
		// so the province, city and district temp values keep their earlier picks.
		countryDialog = new AlertDialog.Builder(getActivity()).create();
		View countryView = LayoutInflater.from(getActivity()).inflate(R.layout.myaccount_sendaddress_chooseregion_list, null);
		ListView listview = (ListView) countryView.findViewById(R.id.myaccount_sendaddress_chooseregion_listview);
		Button cancel = (Button) countryView.findViewById(R.id.myaccount_sendaddress_chooseregion_cancel);

		//取region_level=1的地区datas
		final ArrayList<DeliveryRegion> countryList = new ArrayList<DeliveryRegion>();
		for(int i=0;i<datas.size();i++){
			DeliveryRegion dr = datas.get(i);
			if(dr.getRegion_level().equals("1")){//国家
				countryList.add(dr);
			}
		}

		MySendAddressChooseRegionAdapter adapter = new MySendAddressChooseRegionAdapter(getActivity(), countryList);
		listview.setAdapter(adapter);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				countryDialog.dismiss();
			}
		});
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				DeliveryRegion item = countryList.get(position);
				lv1.setText(item.getName());
				
				lv1_temp = item.getName();
				// The picked id becomes the parent filter for the province list, for example id
				// "1" shows level-2 entries whose pid is "1".
				region_lv1_temp = Integer.parseInt(item.getId());
				countryDialog.dismiss();
			}
		});

		// Each level dialog swaps in its list view after show() for the same reason as chooseCity,
		// and sits at the bottom of the screen.
		countryDialog.setCancelable(true);
		countryDialog.show();
		Window window = countryDialog.getWindow();
		window.setContentView(countryView);
		window.setGravity(Gravity.BOTTOM);
	}

	//省份
	private void province() {
		provinceDialog = new AlertDialog.Builder(getActivity()).create();
		View provinceView = LayoutInflater.from(getActivity()).inflate(R.layout.myaccount_sendaddress_chooseregion_list, null);
		ListView listview = (ListView) provinceView.findViewById(R.id.myaccount_sendaddress_chooseregion_listview);
		Button cancel = (Button) provinceView.findViewById(R.id.myaccount_sendaddress_chooseregion_cancel);

		// Keeps level-2 entries whose pid, as a string, equals the country temp id.
		final ArrayList<DeliveryRegion> provinceList = new ArrayList<DeliveryRegion>();
		for(int i=0;i<datas.size();i++){
			DeliveryRegion dr = datas.get(i);
			if(dr.getRegion_level().equals("2")&&dr.getPid().equals(region_lv1_temp+"")){//省份
				provinceList.add(dr);
			}
		}

		MySendAddressChooseRegionAdapter adapter = new MySendAddressChooseRegionAdapter(getActivity(), provinceList);
		listview.setAdapter(adapter);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				provinceDialog.dismiss();
			}
		});
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				DeliveryRegion item = provinceList.get(position);
				lv2.setText(item.getName());
				lv2_temp = item.getName();
				region_lv2_temp = Integer.parseInt(item.getId());
				provinceDialog.dismiss();
				// "flag" here is a statement label and has no link to the field of the same name.
				// After a province is picked, the first level-3 child in datas order becomes the
				// city, and the first level-4 child of that city becomes the district. If the
				// province has no cities, lv3 and lv4 keep their earlier values.
				flag:
					for(int i=0;i<datas.size();i++){//设置默认城市
						DeliveryRegion dr = datas.get(i);
						if(dr.getPid().equals(region_lv2_temp+"")&&dr.getRegion_level().equals("3")){
							lv3.setText(dr.getName());
							lv3_temp = dr.getName();
							region_lv3_temp = Integer.parseInt(dr.getId());
							inner:
								for(int j=0;j<datas.size();j++){//设置默认区县
									DeliveryRegion drNext = datas.get(j);
									if(drNext.getPid().equals(region_lv3_temp+"")&&drNext.getRegion_level().equals("4")){
										lv4.setText(drNext.getName());
										lv4_temp = drNext.getName();
										region_lv4_temp = Integer.parseInt(drNext.getId());
										break inner;
									}
								}
							// Stops after the first city match, so only one city and at most one
							// district are set.
							break flag;
						}
					}
			}
		});

		provinceDialog.setCancelable(true);
		provinceDialog.show();
		Window window = provinceDialog.getWindow();
		window.setContentView(provinceView);
		window.setGravity(Gravity.BOTTOM);
	}

	//城市
	private void city() {
		cityDialog = new AlertDialog.Builder(getActivity()).create();
		View cityView = LayoutInflater.from(getActivity()).inflate(R.layout.myaccount_sendaddress_chooseregion_list, null);
		ListView listview = (ListView) cityView.findViewById(R.id.myaccount_sendaddress_chooseregion_listview);
		Button cancel = (Button) cityView.findViewById(R.id.myaccount_sendaddress_chooseregion_cancel);

		// Keeps level-3 entries whose pid equals the province temp id, so picking a province first
		// narrows this list.
		final ArrayList<DeliveryRegion> cityList = new ArrayList<DeliveryRegion>();
		for(int i=0;i<datas.size();i++){
			DeliveryRegion dr = datas.get(i);
			if(dr.getRegion_level().equals("3")&&dr.getPid().equals(region_lv2_temp+"")){//城市
				cityList.add(dr);
			}
		}

		MySendAddressChooseRegionAdapter adapter = new MySendAddressChooseRegionAdapter(getActivity(), cityList);
		listview.setAdapter(adapter);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cityDialog.dismiss();
			}
		});
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				DeliveryRegion item = cityList.get(position);
				lv3.setText(item.getName());
				lv3_temp = item.getName();
				region_lv3_temp = Integer.parseInt(item.getId());
				cityDialog.dismiss();
				// Sets the first district of the picked city in datas order, and keeps the old
				// district if the city has none.
				for(int i=0;i<datas.size();i++){//设置默认区县
					DeliveryRegion dr = datas.get(i);
					if(dr.getPid().equals(region_lv3_temp+"")&&dr.getRegion_level().equals("4")){
						lv4.setText(dr.getName());
						lv4_temp = dr.getName();
						region_lv4_temp = Integer.parseInt(dr.getId());
						break;
					}
				}
			}
		});

		cityDialog.setCancelable(true);
		cityDialog.show();
		Window window = cityDialog.getWindow();
		window.setContentView(cityView);
		window.setGravity(Gravity.BOTTOM);
	}

	//地区
	private void district() {
		districtDialog = new AlertDialog.Builder(getActivity()).create();
		View districtView = LayoutInflater.from(getActivity()).inflate(R.layout.myaccount_sendaddress_chooseregion_list, null);
		ListView listview = (ListView) districtView.findViewById(R.id.myaccount_sendaddress_chooseregion_listview);
		Button cancel = (Button) districtView.findViewById(R.id.myaccount_sendaddress_chooseregion_cancel);

		// Keeps level-4 entries whose pid equals the city temp id; picking one changes only the
		// district temp values.
		final ArrayList<DeliveryRegion> districtList = new ArrayList<DeliveryRegion>();
		for(int i=0;i<datas.size();i++){
			DeliveryRegion dr = datas.get(i);
			if(dr.getRegion_level().equals("4")&&dr.getPid().equals(region_lv3_temp+"")){//地区
				districtList.add(dr);
			}
		}

		MySendAddressChooseRegionAdapter adapter = new MySendAddressChooseRegionAdapter(getActivity(), districtList);
		listview.setAdapter(adapter);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				districtDialog.dismiss();
			}
		});
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				DeliveryRegion item = districtList.get(position);
				lv4.setText(item.getName());
				lv4_temp = item.getName();
				region_lv4_temp = Integer.parseInt(item.getId());
				districtDialog.dismiss();
			}
		});

		districtDialog.setCancelable(true);
		districtDialog.show();
		Window window = districtDialog.getWindow();
		window.setContentView(districtView);
		window.setGravity(Gravity.BOTTOM);
	}

	//提交地址
	private void submitNewEditAddress() {
		// Checks run in order and only the first failure shows a toast; the phone format is
		// checked only after every field is non-empty.
		if(TextUtils.isEmpty(name.getText().toString())){
			Toast.makeText(getActivity(), "姓名不能为空", Toast.LENGTH_SHORT).show();
		}else if(TextUtils.isEmpty(mobile.getText().toString())){
			Toast.makeText(getActivity(), "手机号不能为空", Toast.LENGTH_SHORT).show();
		}else if(TextUtils.isEmpty(city.getText().toString())){
			Toast.makeText(getActivity(), "请选择省市", Toast.LENGTH_SHORT).show();
		}else if(TextUtils.isEmpty(addressDetail.getText().toString())){
			Toast.makeText(getActivity(), "详细地址不能为空", Toast.LENGTH_SHORT).show();
		}else if(TextUtils.isEmpty(postcode.getText().toString())){
			Toast.makeText(getActivity(), "邮编不能为空", Toast.LENGTH_SHORT).show();
		}else if(!isMobilePhone(mobile.getText().toString())){
			Toast.makeText(getActivity(), "手机号格式不正确", Toast.LENGTH_SHORT).show();
		}else{
			// The body is built here as a complete request with act, ctl, credentials and session,
			// and loadData1 sends it as it is after Base64 and URL encoding.
			JsonObject json = new JsonObject();
			json.addProperty("act", "save");
			json.addProperty("address", addressDetail.getText().toString());
			json.addProperty("city_id", App.city_id);
			json.addProperty("consignee", name.getText().toString());
			json.addProperty("ctl", "uc_address");
			json.addProperty("email", App.user.getUser_name());
			// Edit mode sends the consignee's id so the stored address is updated; create mode
			// sends 0.
			if("编辑配送地址".equals(flag)){
				json.addProperty("id", consignee.getId());
			}else{
				json.addProperty("id", 0);
			}
			json.addProperty("m_latitude", 39.987638);
			json.addProperty("m_longitude", 116.321078);
			json.addProperty("mobile", mobile.getText().toString());
			json.addProperty("pwd", App.user.getUser_pwd());
			// Sends the confirmed ids, so picks made in the region dialog count only if OK was
			// pressed.
			json.addProperty("region_lv1", region_lv1);
			json.addProperty("region_lv2", region_lv2);
			json.addProperty("region_lv3", region_lv3);
			json.addProperty("region_lv4", region_lv4);
			json.addProperty("sess_id", App.sess_id);
			json.addProperty("zip", postcode.getText().toString());
			mapRequestData = json.toString();
			// act and ctl are set after mapRequestData so that loadData1 takes the "save" branch
			// and reads this body.
			act = "save";
			ctl = "uc_address";
			loadData1();
		}
	}

	/**
	 * 验证手机格式
	 */
	public boolean isMobilePhone(String strPhone) {

		// Accepts exactly 11 digits starting with 13, 15 or 18, for example "13812345678" passes,
		// while "14712345678" and the 10-digit "1381234567" fail.
		Pattern p = Pattern
				.compile("^((13[0-9])|(15[0-9])|(18[0-9]))\\d{8}$",
						Pattern.CASE_INSENSITIVE);
		Matcher m = p.matcher(strPhone);
		return m.matches();
	}
}
