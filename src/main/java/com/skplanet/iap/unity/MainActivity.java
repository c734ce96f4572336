/*
 * Bridges Unity game scripts to an in-app purchase plugin. Unity calls the static
 * onestorepayrequest, which forwards to the live activity's PaymentRequest, and the plugin's
 * asynchronous callback posts coded messages to mUiHandler. On a successful purchase the handler
 * builds a JSON body with the app id, transaction id and receipt. ReceiptConfirm posts that body
 * to a confirmation server off the main thread and reports the verdict to the Unity object
 * "onestore" as "0" or "-1". The static mActivity and appId are shared state, so onCreate must run
 * before any request.
 */
package com.skplanet.iap.unity;

import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.skplanet.dev.guide.helper.ConverterFactory;
import com.skplanet.dev.guide.pdu.Response;
import com.skplanet.dev.guide.pdu.VerifyReceipt;
import com.skplanet.dodo.IapPlugin;
import com.skplanet.dodo.IapResponse;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends UnityPlayerActivity {
	/**
	 * Set in onCreate, and static entry points return -1 while it is still null.
	 */
	public static MainActivity mActivity;
	/**
	 * Written both by PaymentRequest and by the plugin's onError callback, so the returned value
	 * carries only what was recorded before PaymentRequest returned.
	 */
	static int ret_code = 0;
	static String appId;
    private IapPlugin mPlugin;
    private CommandRequestUtil mCommandRequestUtil = new CommandRequestUtil();
    private PaymentRequestUtil mPaymentRequestUtil = new PaymentRequestUtil();
    //UI에 상태정보를 업데이트합니다.
   
    private Handler mUiHandler = new Handler() {
    	@Override
    	public void handleMessage(Message msg) {
    		
    		// Message codes: 100 and 110 forward msg.obj to Unity as a string, 101 carries a
    		// Response and starts receipt confirmation, and 200 only shows a toast, so Unity
    		// receives no callback for that case.
    		if( msg.what == 100 ) //직접호출 응답
		    {
    			UnityPlayer.UnitySendMessage("onestore","onestorepurchasecomplete",(String)msg.obj);
		    }
    		else if( msg.what == 110 ) //refund/cancel 성공
		    {
    			UnityPlayer.UnitySendMessage("onestore","CommandComplete",(String)msg.obj);
		    }
    		else if( msg.what == 101 ) //구매 요청 성공
		    {
		    	// Only sent by PaymentRequest's callback when the result code is "0000".
		    	final Response r = (Response) msg.obj;
		    	
		    	JSONObject realData = new JSONObject();
		    	try
		    	{
		    		realData.put("appid", appId );
		    		realData.put("txid", r.result.txid );
		    		realData.put("signdata", r.result.receipt );
		    	}
		    	catch(JSONException e)
		    	{
		    		// Execution continues past this catch, so the confirmation task below still
		    		// runs with whatever fields were already put.
		    		e.printStackTrace();
        			UnityPlayer.UnitySendMessage("onestore","onestorepurchasecomplete","Purchase fail");
		    	}
    			// Created on the main thread. The POST runs in doInBackground and the result
    			// returns through onPostExecute.
    			ReceiptConfirm rc = new ReceiptConfirm();
    			rc.execute(realData.toString());
		    }
    		else if( msg.what == 200 ) //구매 요청 실패
		    {
        		Toast.makeText(mActivity, (String) msg.obj, Toast.LENGTH_SHORT).show();    			
		    } 		
		    
    	}
    };	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	// The plugin is created here, so PaymentRequest and CommandRequest depend on onCreate having
	// run.
	mPlugin = IapPlugin.getPlugin(this, "development");
	// Assigned after mPlugin, so static callers see the instance only once the plugin exists.
	mActivity = this;
 	}	
	
	public static void test()
	{
		UnityPlayer.UnitySendMessage("onestore","onestorepurchasecomplete","testcall");
	}
	
	//onestore 관련 call back function
	public static int onestorepayrequest(String appid, String pid)
	{
		// Returns the same -1 failure code that PaymentRequest uses.
		if( mActivity == null ) return -1;
		return mActivity.PaymentRequest(appid, pid);
	}
	
	int PaymentRequest(String appid, String pid)
	{

    	// Reset on every call so an earlier failure does not carry into this result.
    	ret_code = 0;
    	// Kept statically because the handler reads it later when building the receipt JSON.
    	appId = appid;
		String parameter = mPaymentRequestUtil.makePaymentRequest(appid, pid,"","","");
    	
    	Bundle req = mPlugin.sendPaymentRequest(parameter, new IapPlugin.RequestCallback() {
			
			@Override
			public void onResponse(IapResponse data) {

				// Null or empty content is reported with code 100, so Unity receives the text as
				// its purchase-complete payload.
				if (data != null && data.getContentLength() > 0) {
					Response r = ConverterFactory.getConverter().fromJson(data.getContentToString());
					if (r == null) {
						mUiHandler.obtainMessage(100, "onResponse() invalid response data").sendToTarget();
					} else {
						if (!r.result.code.equals("0000")) {
							mUiHandler.obtainMessage(200, "Failed to request to purchase a item").sendToTarget();
						} else {
							mUiHandler.obtainMessage(101, r).sendToTarget();
						}
					}
				} else {
					mUiHandler.obtainMessage(100, "onResponse() response data is null").sendToTarget();
				}				
				
			}
			

			@Override
			public void onError(String requestId, String errorCode,	String errorMsg) {
				//직접호출 오류
				ret_code = -1;
			}
		});

		// The returned Bundle only shows whether the request was accepted. A missing bundle or an
		// empty "req.id" marks failure.
		if (req == null) {
			ret_code = -1;
    	} else {
    		String requestId = req.getString("req.id");
    		if (requestId == null || requestId.length() == 0) {
    			ret_code = -1;
    		}
    	}		
    	
		// 0 means the request was sent, not that the purchase succeeded. The outcome arrives later
		// through mUiHandler.
		return ret_code;
	}

	int CommandRequest(String appid, String productid, String method, int cancel_flag)
	{
		String parameter = mCommandRequestUtil.makeCommandRequest(appid, productid,method, cancel_flag);
		//직접 호출
		Bundle req = mPlugin.sendCommandRequest(parameter, new IapPlugin.RequestCallback() {
			
			//서비스에서 response 받으면 호출됨.
			@Override
			public void onResponse(IapResponse data) {

				// Null or empty content produces no message at all.
				if (data != null && data.getContentLength() != 0) {
					Response r = ConverterFactory.getConverter().fromJson(data.getContentToString());
					StringBuffer sb;
					sb = new StringBuffer("onResponse() \n");
					sb.append("From:" + data.getContentToString()).append("\n");
					sb.append("To:" + r.toString());	
					
					// Code 110 hands Unity's CommandComplete both the raw content and its
					// converted form.
					mUiHandler.obtainMessage(110, sb.toString()).sendToTarget();					
				}				
			}
			
			@Override
			public void onError(String requestId, String errorCode,	String errorMsg) {
					// Errors reuse code 100, so they reach Unity's purchase-complete handler
					// rather than CommandComplete.
					mUiHandler
							.obtainMessage(100,
									"onError() identifier:" + requestId
											+ " code:" + errorCode + " msg:"
											+ errorMsg).sendToTarget();
			}
			
		});

		// Starts at -1 and becomes 0 only when the plugin returned a non-empty request id.
		int ret = -1;
		if (req != null) {
			String identifier = req.getString("req.id");
			if (identifier != null && identifier.length() != 0) {
				ret = 0;
			}
		}
		
		return ret;
	}//CommandRequest	
	
	//DIGITAL CONFIRM TEST
    private class ReceiptConfirm extends AsyncTask<String, Void, String> {
    	
    	
        /**
         * Reads one byte at a time until -1, then decodes with the platform default charset
         * through ByteArrayOutputStream.toString().
         */
        final String convertStreamToString(InputStream is) throws IOException {
            ByteArrayOutputStream bs = new ByteArrayOutputStream();
            for (int i = is.read(); i != -1; i = is.read())
                bs.write(i);
             
            return bs.toString();
        }
        
        		
    	
    	@Override
    	protected void onPostExecute(String result) {

    		// doInBackground returns null on any exception or non-200 status, so an empty result
    		// means no usable reply.
    		if( TextUtils.isEmpty(result) )
    		{
    			//연결오류로 인한 결과값 받을수없음.
    			UnityPlayer.UnitySendMessage("onestore","onestorepurchasecomplete","-1");
    		}
    		else
    		{
    			VerifyReceipt r = ConverterFactory.getConverter().fromJson2VerifyReceipt(result);
				// Status 0 with detail "0000" reports "0", and status 9 with detail "1000" or
				// "9100" reports "-1". Any other combination sends nothing to Unity.
				if( r.status == 0 )
				{
					if (r.detail.equalsIgnoreCase("0000")) {
						

	        			UnityPlayer.UnitySendMessage("onestore","onestorepurchasecomplete","0");
					}
				} 
				else if ( r.status == 9) 
				{
					if (r.detail.equalsIgnoreCase("1000")) {
	        			UnityPlayer.UnitySendMessage("onestore","onestorepurchasecomplete","-1");
					} else if (r.detail.equalsIgnoreCase("9100")) {
	        			UnityPlayer.UnitySendMessage("onestore","onestorepurchasecomplete","-1");
					}
				}    			
    		}
			
    	}//onPostExecute
    	
        @Override
        protected String doInBackground(String... params) {
       	
            HttpClient httpClient = new DefaultHttpClient();
             
            // The endpoint can be overridden with the system property iap.confirm.url. Otherwise a
            // fixed default address is used.
            final String DEV_SERVER_URL = System.getProperty("iap.confirm.url", "https://iapdev.tstore.co.kr/digitalsignconfirm.iap");
            
            HttpPost httpPostRequest = new HttpPost(DEV_SERVER_URL);
             
            StringEntity se;
            try {
                // params[0] is the JSON built in the handler, sent as a UTF-8 body. If encoding
                // fails, the request is still sent without an entity.
                se = new StringEntity(params[0],"UTF-8");
                 
                // Set HTTP parameters
                httpPostRequest.setEntity(se);
                httpPostRequest.setHeader("Content-type", "application/json");
            }
            catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
             
            HttpResponse httpResponse;
            try {
                httpResponse = httpClient.execute(httpPostRequest);
                 
                int resCode = httpResponse.getStatusLine().getStatusCode();
                 
                // Only HTTP 200 with a non-null entity yields a string. Every other path falls
                // through to null.
                if(resCode == HttpURLConnection.HTTP_OK) {
                    HttpEntity respEntity = httpResponse.getEntity();
                     
                    if(null != respEntity) {
                        try {
                            InputStream in = respEntity.getContent();
                            return convertStreamToString(in);
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
             
            return null;
        	
        }
    }
	
	
	
}//MainActivity
