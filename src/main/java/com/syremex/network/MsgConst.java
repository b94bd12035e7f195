/*
 * Loads error codes and their messages from the asset error_types.txt into a shared static map.
 */
package com.syremex.network;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.HashMap;

public class MsgConst {
	/**
	 * 错误代码对应
	 */
	public static HashMap<String, String> flagMessages = new HashMap<String, String>();
	
	/**
	 * 加载字符串
	 * @param context
	 */
	public static void loadErrorMsg(Context context){
		AssetManager am = context.getAssets();
		try (BufferedReader bufferedReader = new BufferedReader(
		            new InputStreamReader(am.open("error_types.txt")))) {
		    // Skips the header line. Reading stops at the first empty line or end of file, since
		    // readLine returns null there. Lines with fewer than two tab-separated fields are
		    // dropped, extra fields are ignored, and a repeated code keeps its last message.
		    bufferedReader.readLine();
		    String line = bufferedReader.readLine();
		    flagMessages.clear();
		    while(!TextUtils.isEmpty(line)){
		    	String[] strs = line.split("\t");
		    	if(strs != null && strs.length > 1){
		    		flagMessages.put(strs[0], strs[1]);
		    	}
		    	line = bufferedReader.readLine();
		    }
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
