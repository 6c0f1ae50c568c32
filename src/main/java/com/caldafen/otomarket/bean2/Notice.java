/*
 * Wraps a list of notices with a returnFlag that can be set but is never read here.
 */
package com.caldafen.otomarket.bean2;

import java.util.ArrayList;

/**
 * 公告列表（notice）
 */
public class Notice {

	private int returnFlag;
	private ArrayList<NoticeItem> list;

	public void setReturnFlag(int returnFlag) {
		this.returnFlag = returnFlag;
	}

	public ArrayList<NoticeItem> getList() {
		return list;
	}
}
