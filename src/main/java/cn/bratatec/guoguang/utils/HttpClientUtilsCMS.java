/*
 * Sends a blocking, form-encoded HTTP POST with Apache HttpClient and reports the outcome through
 * a NetStateCMS callback on the calling thread. Exactly one callback method runs per call.
 */
package cn.bratatec.guoguang.utils;

import cn.bratatec.guoguang.myinterface.NetStateCMS;

import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class HttpClientUtilsCMS {
    public static void post(String url, List<NameValuePair> pairs, final NetStateCMS netState){
        try{
            HttpParams httpParams=new BasicHttpParams();
            // The 5000 ms limit applies only to opening the connection; no read timeout is set
            // here.
            HttpConnectionParams.setConnectionTimeout(httpParams,5000);
            HttpClient client=new DefaultHttpClient(httpParams);
            HttpPost post=new HttpPost(url);
            // A null or empty list sends a POST with no body; otherwise the pairs are encoded as
            // UTF-8 form fields.
            if(pairs!=null&&pairs.size()!=0){
                post.setEntity(new UrlEncodedFormEntity(pairs,"UTF-8"));
            }
            HttpResponse response=client.execute(post);
            // Any status other than 200, including other 2xx codes, is reported as error and its
            // body is not read.
            if (response.getStatusLine().getStatusCode()!=HttpStatus.SC_OK){
                netState.error("网络错误异常！!!!");
            }else {
                HttpEntity entity=response.getEntity();
                String strResult= EntityUtils.toString(entity);
                netState.ok(strResult);
            }
        }catch (Exception e){
            System.out.println("这是异常！");
            netState.error("这是异常！");
        }
    }
}
