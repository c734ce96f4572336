/*
 * Turns JSON replies into Response or VerifyReceipt objects through one shared Gson held by a
 * single Converter. Text that Gson cannot parse gives null instead of an exception.
 */
package com.skplanet.dev.guide.helper;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.skplanet.dev.guide.pdu.Response;
import com.skplanet.dev.guide.pdu.VerifyReceipt;

//응답 JSON 을 pdu 객체로 바꿉니다. JSON 이 아니면 null.
public class ConverterFactory {
	private static final Converter sConverter = new Converter();

	public static Converter getConverter() {
		return sConverter;
	}

	public static class Converter {
		private final Gson mGson = new Gson();

		public Response fromJson(String json) {
			Response r = parse(json, Response.class);
			// A reply that parses but has no result object is treated like text that does not
			// parse, so after one null check callers can read the result fields directly.
			return (r == null || r.result == null) ? null : r;
		}

		public VerifyReceipt fromJson2VerifyReceipt(String json) {
			return parse(json, VerifyReceipt.class);
		}

		private <T> T parse(String json, Class<T> type) {
			try {
				return mGson.fromJson(json, type);
			} catch (JsonParseException e) {
				return null;
			}
		}
	}
}
