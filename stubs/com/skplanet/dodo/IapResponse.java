// 스토어 결제 SDK 대역(stand-in): 결제 서비스는 다시 만들지 않는다. IapPlugin 대역이 돌려주는 응답문.
package com.skplanet.dodo;

import java.nio.charset.StandardCharsets;

public class IapResponse {
	private final String mContent;

	IapResponse(String content) {
		mContent = content;
	}

	public int getContentLength() {
		return mContent.getBytes(StandardCharsets.UTF_8).length;
	}

	public String getContentToString() {
		return mContent;
	}
}
