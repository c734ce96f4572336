// 스토어 영수증 검증 서버 대역(stand-in): 127.0.0.1 의 빈 포트에서 /digitalsignconfirm.iap 를 받는다.
// signdata 가 IapPlugin 대역이 그 txid 에 낸 영수증일 때만 status 0, detail "0000"; 아니면 status 9, detail "9100".
package com.skplanet.dodo;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfirmServer {
	public static HttpServer start() throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/digitalsignconfirm.iap", exchange -> {
			String reply = "{\"status\":9,\"detail\":\"9100\"}";
			try (InputStream in = exchange.getRequestBody()) {
				JSONObject req = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
				String receipt = IapPlugin.RECEIPTS.get(req.optString("txid"));
				if (receipt != null && receipt.equals(req.optString("signdata"))) {
					reply = "{\"status\":0,\"detail\":\"0000\"}";
				}
			} catch (JSONException e) {
				// JSON 이 아니면 거절
			}
			byte[] body = reply.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "application/json");
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		return server;
	}
}
