/*
 * Holds two static int settings; neither is final, so any caller may reassign them.
 */
package cn.bratatec.guoguang.bean;

public class Constant {
	public static int GRIDVIEW_COLUMN_NUMS = 2;
	public static int GRIDVIEW_COLUMN_HEIGHT = 0;

}
