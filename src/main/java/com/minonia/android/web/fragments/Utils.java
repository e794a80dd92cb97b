/*
 * Builds query strings one pair at a time: each call appends "&key=value" with both parts
 * URL-encoded as UTF-8, or appends nothing when either part is null or empty.
 */
package com.minonia.android.web.fragments;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class Utils {


	public static void appendParam(StringBuilder sb, String key, String value) {
		try {
			if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
				sb.append("&");
				sb.append(URLEncoder.encode(key, "UTF-8"));
				sb.append("=");
				sb.append(URLEncoder.encode(value, "UTF-8"));
			}
		} catch (UnsupportedEncodingException uee) {
			uee.printStackTrace();
		}
	}

}
