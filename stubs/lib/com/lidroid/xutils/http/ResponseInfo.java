/* Stand-in for xUtils 2 (com.lidroid.xutils), which can't be had: a successful answer, its body in result. */
package com.lidroid.xutils.http;

public class ResponseInfo<T> {
	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
