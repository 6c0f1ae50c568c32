/*
 * Reads and writes string values in one private preferences file; each call fetches the
 * SharedPreferences again from the given context.
 */
package cn.bratatec.guoguang.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 *
 * sp存值、读  工具类
 */
public class SharedPreferencesUtilsCMS {
    public static String getString(Context context,String key){
        SharedPreferences share=context.getSharedPreferences("user_cms.xml",Context.MODE_PRIVATE);
        // Returns null when the key has never been stored.
        return share.getString(key,null);
    }
    public static void putString(Context context,String key,String value){
        SharedPreferences share=context.getSharedPreferences("user_cms.xml", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = share.edit();
        editor.putString(key, value);
        // commit writes synchronously and blocks the calling thread until saved; its success
        // result is ignored.
        editor.commit();
    }
}
