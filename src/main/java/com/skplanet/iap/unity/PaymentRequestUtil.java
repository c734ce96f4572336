/*
 * Builds the purchase request JSON text from app id, product id and name, tid and bpinfo, as one
 * flat object.
 */
package com.skplanet.iap.unity;

import org.json.JSONException;
import org.json.JSONObject;

//결제 플러그인에 넘길 구매 요청문(JSON)을 만듭니다.
public class PaymentRequestUtil {

	public String makePaymentRequest(String appid, String productId, String productName, String tid, String bpInfo)
	{
		JSONObject req = new JSONObject();
		try
		{
			req.put("appid", appid);
			req.put("product_id", productId);
			req.put("product_name", productName);
			req.put("tid", tid);
			// Puts run in order, so if one throws a JSONException, the keys before it are still in
			// the returned text.
			req.put("bpinfo", bpInfo);
		}
		catch(JSONException e)
		{
			e.printStackTrace();
		}
		return req.toString();
	}
}
