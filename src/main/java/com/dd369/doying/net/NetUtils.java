/*
 * Wraps xUtils GET and POST requests and hands each outcome to an Android Handler as a Message.
 * For each method, a null HttpUtils argument is replaced with a fresh client that has a cache size
 * of 0 and reads response text as GBK. The string variants put the raw response body in msg.obj.
 * The class variants parse it with Gson on a new thread first. msg.what is always one of the three
 * status codes below.
 */
package com.dd369.doying.net;

import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

public class NetUtils {
	/**
	 * Put in msg.what: SUCESS with a result in obj, FAIL when the request fails, EXCEP when Gson
	 * parsing throws.
	 */
	public static final int SUCESS = 200;
	public static final int FAIL = 400;
	public static final int EXCEP = 500;
	
	//返回对象
	public static HttpHandler<String> getHttp(HttpUtils httputils, final String url, final Handler handler, Class clazz) {
		HttpUtils http = httputils;
		final Class clz = clazz;
		// The fallback client is created per call, so its settings apply to this request only; a
		// passed-in client is used exactly as configured.
		if (http == null) {
			http = new HttpUtils();
			http.configHttpCacheSize(0);
			http.configResponseTextCharset("GBK");
		}
		
		HttpHandler<String> htp= http.send(HttpRequest.HttpMethod.GET,
				url,
		        new RequestCallBack<String>() {
					// The message is obtained once, when the callback object is built, and is sent
					// at most once, from either onSuccess or onFailure.
					Message msg=handler.obtainMessage();
		            @Override
		            public void onSuccess(ResponseInfo<String> responseInfo) {
		                final	String result = responseInfo.result;
		                // Parsing runs on a separate thread; sendMessage then delivers the result
		                // on the handler's own thread.
		                new Thread(){
		                	@Override
		                	public void run() {
		                		
		                	try {
				                Gson gson = new Gson();
				                Object info = gson.fromJson(result, clz);
				                msg.what=SUCESS;
								msg.obj=info;
							} catch (Exception e) {
								// On a parse error obj stays unset, so receivers must check what
								// before reading obj.
								msg.what=EXCEP;
							}finally{
								handler.sendMessage(msg);
							}
		                	}
						}.start();		               
		            }


					@Override
					public void onFailure(HttpException arg0, String arg1) {
						// Failure details from the exception and message are not forwarded; only
						// the FAIL code reaches the handler.
						msg.what=FAIL;
						handler.sendMessage(msg);
					}
		});
		return htp;
	}

	//返回字符串
	public static HttpHandler<String> getHttp(HttpUtils httputils, final String url, final Handler handler) {
		HttpUtils http = httputils;
		if (http == null) {
			http = new HttpUtils();
			http.configHttpCacheSize(0);
			http.configResponseTextCharset("GBK");
		}
		
		HttpHandler<String> htp= http.send(HttpRequest.HttpMethod.GET,
				url,
		        new RequestCallBack<String>() {
					Message msg=handler.obtainMessage();
		            @Override
		            public void onSuccess(ResponseInfo<String> responseInfo) {
		                // The body is passed on unparsed, already decoded with the client's
		                // response charset.
		                String result = responseInfo.result;
		                msg.what=SUCESS;
		                msg.obj=result;
		                handler.sendMessage(msg);
		            }


					@Override
					public void onFailure(HttpException arg0, String arg1) {
						msg.what=FAIL;
						handler.sendMessage(msg);
					}
		});
		
		return htp;
	}
	//返回对象
	public static HttpHandler<String> postHttp(HttpUtils httpUtils, final String url, RequestParams params,
			final Handler handler, Class clazz) {

		// Same flow as the class-returning GET helper, but the params are sent with a POST
		// request.
		final Class clss = clazz;
		HttpUtils http = httpUtils;
		if (http == null) {
			http = new HttpUtils();
			http.configHttpCacheSize(0);
			http.configResponseTextCharset("GBK");

		}

		HttpHandler<String> httpH = http.send(HttpRequest.HttpMethod.POST,
				url,
				params,
		        new RequestCallBack<String>() {
					Message msg=handler.obtainMessage();
		            @Override
		            public void onSuccess(ResponseInfo<String> responseInfo) {
		            	final String result = responseInfo.result;
		            	new Thread(){
			                	@Override
			                	public void run() {
			                		
			                		 try {
										Gson gs = new Gson();
										Object objs = null;
										objs = gs.fromJson(result, clss);
										msg.what=SUCESS;
									    msg.obj=objs;
									} catch (Exception e) {
										
										msg.what=EXCEP;
									}finally{
										handler.sendMessage(msg);
									}
			                    }
			              }.start();	                
		            }


					@Override
					public void onFailure(HttpException arg0, String mgf) {
						msg.what=FAIL;
						handler.sendMessage(msg);
					}
		});
		
		return httpH;
	}
	//返回字符串
	public static HttpHandler<String> postHttpWX(HttpUtils httpUtils, final String url, RequestParams params, final Handler handler) {

		// Same flow as the string-returning GET helper, but the params are sent with a POST
		// request.
		HttpUtils http = httpUtils;
		if (http == null) {
			http = new HttpUtils();
			http.configHttpCacheSize(0);
			http.configResponseTextCharset("GBK");
		}

		HttpHandler<String> httpH = http.send(HttpRequest.HttpMethod.POST,
				url,
				params,
		        new RequestCallBack<String>() {
					Message msg=handler.obtainMessage();
		            @Override
		            public void onSuccess(ResponseInfo<String> responseInfo) {
		            	String result = responseInfo.result;
		            	msg.what=SUCESS;
		                msg.obj=result;
		                handler.sendMessage(msg);
		            }


					@Override
					public void onFailure(HttpException arg0, String arg1) {
						msg.what=FAIL;
						handler.sendMessage(msg);
					}
		});
		return httpH;
	}
}
