// 스토어 결제 SDK 대역(stand-in): 결제 서비스는 다시 만들지 않는다.
// 요청문을 읽어 돌려주기 전에 콜백을 부르고, 결제하지 않은 것으로 답한다.
// PAID 에 든 상품만 결제된 것으로 보고, 그때 낸 영수증을 RECEIPTS 에 남긴다(ConfirmServer 가 대조).
package com.skplanet.dodo;

import android.content.Context;
import android.os.Bundle;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class IapPlugin {
	public interface RequestCallback {
		void onResponse(IapResponse data);

		void onError(String requestId, String errorCode, String errorMsg);
	}

	public static final Set<String> PAID = new HashSet<>();
	static final Map<String, String> RECEIPTS = new ConcurrentHashMap<>();

	public static IapPlugin getPlugin(Context context, String mode) {
		return new IapPlugin();
	}

	public Bundle sendPaymentRequest(String request, RequestCallback callback) {
		return send(request, false, callback);
	}

	public Bundle sendCommandRequest(String request, RequestCallback callback) {
		return send(request, true, callback);
	}

	private Bundle send(String request, boolean command, RequestCallback callback) {
		String id = UUID.randomUUID().toString();
		try {
			JSONObject req = new JSONObject(request);
			String pid = req.optString("product_id");
			String method = req.optString("method");
			if (req.optString("appid").isEmpty() || pid.isEmpty() || (command && method.isEmpty())) {
				callback.onError(id, "9001", "appid, product_id" + (command ? " and method" : "") + " are required");
				return null;
			}
			boolean paid = PAID.contains(pid);
			JSONObject result = new JSONObject()
					.put("code", paid ? "0000" : "9002")
					.put("message", (command ? method : "payment") + " " + pid + (paid ? ": done" : ": not paid"));
			if (paid && !command) {
				String txid = UUID.randomUUID().toString();
				String receipt = UUID.randomUUID().toString();
				RECEIPTS.put(txid, receipt);
				result.put("txid", txid).put("receipt", receipt);
			}
			callback.onResponse(new IapResponse(new JSONObject().put("result", result).toString()));
		} catch (JSONException e) {
			callback.onError(id, "9000", "bad request: " + e.getMessage());
			return null;
		}
		Bundle b = new Bundle();
		b.putString("req.id", id);
		return b;
	}
}
