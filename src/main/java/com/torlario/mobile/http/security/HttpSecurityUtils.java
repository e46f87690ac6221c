/*
 * Prepares headers and bodies for protected requests with one SecurityBehavior built in the static
 * block. resetEncodeHeader merges the common headers with the request's own and restores a missing
 * device id. For any method but GET it also adds an rsasm3 signature and a consult value, set only
 * when a fresh work key is needed. getEncodeContent encrypts with the current work key on request.
 */
package com.torlario.mobile.http.security;

import android.text.TextUtils;

import com.obnozo.framework.http.HttpInputData;
import com.torlario.mobile.http.header.YUHttpHeaderFactory;
import com.torlario.mobile.http.security.SecurityStrategy.SecurityBehavior;

import fox.core.Platform;
import fox.core.util.DeviceIdGenerator;
import fox.core.util.LogHelper;

import java.util.HashMap;

/**
 * @Name: HttpSecurityUtils.
 * @Description:　请求加解密处理方法
 */

public class HttpSecurityUtils {
	
	static SecurityBehavior securityBehavior = null;
	
	static {
		securityBehavior = new SecurityBehavior.Builder().build();
	}

	/**
	 * deviceId needs at least four characters or substring throws; for timestamp 1700, content {a}
	 * and deviceId abcd1234 the signed text is 1700{a}1234.
	 */
	private static String getSignValue(String content, String deviceId,String timestamp) {
		int len = deviceId.length();
		String signString = timestamp + content+deviceId.substring(len-4,len);
		String signResultStr = securityBehavior.sign(signString,"rsasm3");

		return signResultStr;
	}


	/**
	 * 生成请求头；非GET请求追加签名与密钥协商字段
	 * @param method 请求方法
	 * @param data 请求数据
	 * @return 请求头
	 */
	public static HashMap<String,String> resetEncodeHeader(String method,HttpInputData data){
		HashMap<String,String> requestHeaders = new HashMap<>() ;
		// Common headers go in first, so a request header with the same key, such as timestamp,
		// overrides them.
		requestHeaders.putAll(YUHttpHeaderFactory.getInstance().getHttpNativeHeader());
		HashMap<String,String> headers = data.getHeader();
		if(null != headers){
			requestHeaders.putAll(headers);
		}
		//如果报文头中缺少DeviceId字段，重新插入
		if(TextUtils.isEmpty(requestHeaders.get("deviceId"))){
			requestHeaders.put("deviceId", DeviceIdGenerator.readDeviceId(Platform.getInstance()
					.getApplicationContext()));
		}
		if("GET".equalsIgnoreCase(method)){
			return requestHeaders ;
		}

		// 每次请求都修改签名
		requestHeaders.put("signature",getSignValue(
				data.getParameter().toString(),requestHeaders.get("deviceId"),requestHeaders.get("timestamp")));

		// Because && binds tighter than ||, a key is made when the request's consult header is 1,
		// or when encryption is asked for and no work key exists.
		if(null!=headers&&"1".equals(headers.get("consult"))||("1".equals(data.getIsEncrypt()) && TextUtils.isEmpty(SecurityKey.getWorkKey())) ){
			// 每次需要重新生产一套秘钥
			String workKey = securityBehavior.createWorkKey();
			String consult = securityBehavior.security(workKey,"sha256sm2");
			requestHeaders.put("consult",consult);
		}else{
			// The key stays in the map with a null value, replacing any consult taken from the
			// request headers.
			requestHeaders.put("consult",null);
		}

		return requestHeaders ;
	}

	/**
	 * 获得对称加解密的内容
	 * @param originContent 原始内容
	 * @param isEncrypt "1" 表示需要加密
	 * @return 加密后的内容；出错时返回原始内容
	 */
	public static String getEncodeContent(String originContent,String isEncrypt){

		LogHelper.info(HttpSecurityUtils.class," getEncodeContent isEncrypt "+isEncrypt );
		String message = originContent;
		try {
			//1 需要加密的情况下进行加密
			if("1".equals(isEncrypt)){
				String workingKey = SecurityKey.getWorkKey();
				message  = securityBehavior.security(originContent,"aessm4",workingKey);
			}
			return message == null ? originContent : message ;
		} catch (Exception e) {
			e.printStackTrace();
			return originContent;
		}
	}

	/**
	 * 保存当前的工作密钥
	 */
	public static void saveWorkingKey(){
		SecurityKey.saveWorkKey();
	}

}
