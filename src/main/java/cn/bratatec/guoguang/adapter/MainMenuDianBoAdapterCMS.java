package cn.bratatec.guoguang.adapter;

import android.content.Context;

import cn.bratatec.guoguang.bean.MainMenuCMS;

import java.util.ArrayList;

/**
 * Grid cells of the on-demand sub-columns (menusub), drawn like the column grid.
 */
public class MainMenuDianBoAdapterCMS extends MainMenuAdapterCMS {

	public MainMenuDianBoAdapterCMS(Context context, ArrayList<MainMenuCMS> datas) {
		super(context, datas);
	}
}
