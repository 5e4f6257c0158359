/*
 * Envelope for API replies. It is filled by JSON parsing, or built directly with only the status
 * and error fields.
 */
package net.melvelin.coproject.utils.https;

import java.util.HashMap;
import java.util.Map;

/**
 * 接口返回：{"status","errorCode","errorMsg","data"}，status 为 "1" 表示成功
 */
public class OkHttpApiResponse {

	private String status;
	private String errorCode;
	private String errorMsg;
	/**
	 * Defaults to an empty map, so an object built with the three-argument constructor returns a
	 * non-null data.
	 */
	private Map<String, Object> data = new HashMap<>();

	public OkHttpApiResponse() {
	}

	public OkHttpApiResponse(String status, String errorCode, String errorMsg) {
		this.status = status;
		this.errorCode = errorCode;
		this.errorMsg = errorMsg;
	}

	public String getStatus() {
		return status;
	}

	public Map<String, Object> getData() {
		return data;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public String getErrorMsg() {
		return errorMsg;
	}
}
