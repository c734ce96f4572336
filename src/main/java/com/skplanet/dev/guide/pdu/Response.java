/*
 * Holds the payment plugin's reply, whose nested result fields Gson fills from the code, message,
 * txid and receipt keys.
 */
package com.skplanet.dev.guide.pdu;

//결제 플러그인 응답
public class Response {
	public Result result;

	public static class Result {
		public String code;
		public String message;
		public String txid;
		public String receipt;
	}

	@Override
	public String toString() {
		// Needs result to be set, and Converter.fromJson only returns responses where it is.
		return "Response{code:" + result.code + " message:" + result.message
				+ " txid:" + result.txid + " receipt:" + result.receipt + "}";
	}
}
