/*
 * Builds the command request JSON text from the app id, product id, method name and cancel flag,
 * as one object with four keys.
 */
package com.skplanet.iap.unity;

import org.json.JSONException;
import org.json.JSONObject;

//결제 플러그인에 넘길 명령 요청문(JSON)을 만듭니다.
public class CommandRequestUtil {

	public String makeCommandRequest(String appid, String productid, String method, int cancel_flag)
	{
		JSONObject req = new JSONObject();
		try
		{
			req.put("appid", appid);
			req.put("product_id", productid);
			req.put("method", method);
			// A null argument leaves its key out, because org.json's put with a null value removes
			// the key.
			req.put("cancel_flag", cancel_flag);
		}
		catch(JSONException e)
		{
			// After a JSONException the keys put so far are still returned as the request text.
			e.printStackTrace();
		}
		return req.toString();
	}
}
