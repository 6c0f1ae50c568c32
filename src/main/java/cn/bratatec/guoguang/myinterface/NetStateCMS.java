/*
 * Result callback for HttpClientUtilsCMS.post: ok receives the response body, and error receives a
 * message.
 */
package cn.bratatec.guoguang.myinterface;

/**
 * @use 为HttpClientUtils服务
 */

public interface NetStateCMS {
    public void ok(String response);
    public void error(String message);
}
