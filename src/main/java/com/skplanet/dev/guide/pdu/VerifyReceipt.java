/*
 * Holds the receipt check server's reply, filled by Gson from its status and detail keys.
 */
package com.skplanet.dev.guide.pdu;

//영수증 검증 서버 응답
public class VerifyReceipt {
	public int status;
	public String detail;
}
