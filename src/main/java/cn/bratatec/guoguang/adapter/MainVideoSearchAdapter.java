package cn.bratatec.guoguang.adapter;

import android.content.Context;

import cn.bratatec.guoguang.bean.MainListCMS;

import java.util.ArrayList;

/**
 * Rows of the video search results: thumb, title and description.
 */
public class MainVideoSearchAdapter extends MainListAdapterCMS {

	public MainVideoSearchAdapter(Context context, ArrayList<MainListCMS> datas) {
		super(context, null);
		setDatas(datas, 2);
	}
}
