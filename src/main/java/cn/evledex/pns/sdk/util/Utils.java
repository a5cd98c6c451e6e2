/*
 * Small helpers for the push SDK: UTF-8 conversion between strings and bytes, a network check, and
 * a space-separated uid list. concatUid joins uids with single spaces and stores inner spaces as
 * &nbsp;, and clearAvailUid removes whole entries from such a list.
 */
package cn.evledex.pns.sdk.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import cn.evledex.pns.sdk.data.DDS;

import java.io.UnsupportedEncodingException;

public class Utils {

	public static byte[] string2Bytes(String s) {
		byte[] temp = null;
		try {
			// Returns null only if the charset is rejected; a null s throws.
			temp = s.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
		}

		return temp;
	}

	public static String bytesToString(byte[] b) {
		String temp = null;
		try {
			temp = new String(b, "UTF-8");
		} catch (UnsupportedEncodingException e) {
		}

		return temp;
	}

	public static void saveOrDelUid(DDS dds, String uid) {
		// A null or blank uid deletes the stored file instead of saving an empty value; any other
		// uid is trimmed first.
		if (!TextUtils.isEmpty(uid)) {
			dds.saveUid(uid.trim(), false);
		} else {
			dds.deleteFile();
		}
	}
	
	public static String concatUid(String ... uid){
		String rs = null ;
		if(uid!=null&&uid.length>0){
			StringBuilder sb = new StringBuilder() ;
			for(String u : uid){
				if(u.contains(" ")){
					u = u.replace(" ","&nbsp;");
				}
				sb.append(u).append(" ") ;
			}
			rs = sb.toString().trim();
		}
		return rs ;
	}
	
	public static boolean ckIsNetAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null) {
			NetworkInfo info = cm.getActiveNetworkInfo();
			// Both isConnected and state CONNECTED are required, so a network that is still
			// connecting counts as unavailable.
			if (info != null && info.isConnected()
					&& info.getState() == NetworkInfo.State.CONNECTED) {
				System.out.println(info.toString());
				return true;
			}
		}
		return false;
	}
	
	public static String clearAvailUid(String old, String ... clear){
		String rs = old ;
		if(!TextUtils.isEmpty(old)){
			for(String c : clear){
				// 按整个uid删除；uid中的空格存为&nbsp;（见concatUid）
				StringBuilder sb = new StringBuilder() ;
				for(String u : rs.split(" ")){
					// Each clear value goes through concatUid so it is compared in stored form.
					// For example, clearing 123 and then 578 from "123 456 578" leaves "456". An
					// empty old is returned unchanged.
					if(!u.equals(concatUid(c))){
						sb.append(u).append(" ") ;
					}
				}
				rs = sb.toString().trim();
				
			}
		}
		return rs ;
	}
	
	
	
	public static void main(String[] args) {
		String a = "123 456 578" ;
		a= Utils.clearAvailUid(a, "123","578");
	}
	
	
}
