package cn.bratatec.guoguang.bean;

/**
 * Both fields are non-final statics, so an assignment anywhere changes the value for every reader.
 */
public class Constant {
	public static int GRIVEW_COLUMN_NUMS = 2;
	public static int GRIVIEW_COLUMN_HEIGHT = 0;

}
