/*
 * Pulls a 4 to 6 digit code out of an SMS body that matches a fixed pattern. The code is broadcast
 * under ACTION_SMS_VERIFY_CODE in the extra "code", addressed only to this app's package.
 */
package com.privara.service.receiver;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SmsCodeExtractor {

	public static final String ACTION_SMS_VERIFY_CODE="com.privara.sms_verify_code";
	
	private static String lastCode=null;
	/**
	 * The lazy .*? before the group captures the first run of at least 4 digits after the marker
	 * text, up to 6 digits long; for example, "12345678" yields "123456".
	 */
	private static final Pattern CODE_PATTERN=Pattern.compile(".*游戏多.+验证码为.*?([0-9]{4,6}).*");
	
	public static void extractCode(String body,Context context){
		if(!TextUtils.isEmpty(body)){
			try {
				
				Matcher matcher= CODE_PATTERN.matcher(body);
				if (matcher.find()) {
					String code= matcher.group(1); 
					if(TextUtils.isDigitsOnly(code)){
						lastCode=code;
						Intent intent=new Intent(ACTION_SMS_VERIFY_CODE);
						// setPackage limits delivery to receivers inside this app.
						intent.setPackage(context.getPackageName());
						intent.putExtra("code", code);
						context.sendBroadcast(intent);
					}
				}
				
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	
}
