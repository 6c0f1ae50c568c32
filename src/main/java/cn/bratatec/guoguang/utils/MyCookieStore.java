/*
 * Holds one process-wide, mutable CookieStore slot, null until some code assigns it.
 */
package cn.bratatec.guoguang.utils;

import org.apache.http.client.CookieStore;

public class MyCookieStore {
    public static CookieStore cookieStore = null;
}
