/*
 * Decides whether this device is licensed to run the calling app. verifyLicense reads a Base64
 * license file named after the package, decrypts it with decryptByPublicKey using the Base64 RSA
 * public key passed in, and passes when the decrypted text contains the upper-cased device ID.
 * findId separately looks up an app's appid by package name through a content provider; the two
 * share no state.
 */
package com.lenovo.leos.security;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class License {

	public static final String KEY_ALGORITHM = "RSA";
	
	public static final String TAG = "LIC";
	
	public static boolean verifyLicense(Context context,String BASE_KEY){
		Log.i(TAG, BASE_KEY);
		// The ID is upper-cased because the later contains check is case-sensitive.
		String imei = ((TelephonyManager)(context.getSystemService(Context.TELEPHONY_SERVICE))).getDeviceId().toUpperCase();
		Log.i(TAG, context.getPackageName()+"----imei="+imei);
		// Dots become underscores, so package a.b.c reads files/a_b_c.lic in this fixed directory.
		File file = new File("/data/data/com.lenovo.leos.appstore/files/" + context.getPackageName().replace(".", "_")+".lic");
		Log.i(TAG, "There have *.lic = "+file.exists());
		if(file.exists()){
			Log.i(TAG, "in");
		    try {
				BufferedReader in = new BufferedReader(new FileReader(file));
				StringBuffer sb = new StringBuffer();
				String buffer = null;
				// readLine drops line breaks, so wrapped Base64 text is joined into one string
				// before decoding.
				while((buffer=in.readLine())!= null){
					sb.append(buffer);
				}
				
				byte[] input = Base64.decode(sb.toString().getBytes(), Base64.DEFAULT);
				byte[] output = decryptByPublicKey(input, BASE_KEY);
				
				String outputStr = new String (output,0,output.length);
				
				Log.i(TAG, "license-----phone------->"+outputStr);
				// This is a substring match, so the decrypted text may hold extra text or several
				// IDs and still pass.
				return outputStr.contains(imei);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			
			return false;
		}
		// Reached when reading, decoding or decryption throws, so any such failure counts as
		// unlicensed.
		return false;
	}
	
	public static String findId(Context context,String pkgName){
		Log.i(TAG, "findid-------pkgName"+pkgName);
		String LICENSEID = null;
		String WHERE = "(pkgname=?)";
		try{
			Cursor c = context.getContentResolver().query(Uri.parse("content://com.lenovo.provider.appstore.appinfo/apps"), null, WHERE, new String[]{pkgName}, null);
			// A null cursor or no matching row yields null; with several rows only the first row's
			// appid is used.
			if (c == null || c.getCount() <= 0) {
				    LICENSEID = null;
			} else {
				    c.moveToFirst();
				    int idx = c.getColumnIndex("appid");
				    LICENSEID = c.getString(idx);
			}
			Log.i(TAG, "license----"+LICENSEID);
		}catch(Exception e){
			Log.i(TAG, "error");
		}
		return LICENSEID;
	}
	
	/**
	 * Decrypts data with an RSA public key given as a Base64 X.509 encoding.
	 * @param data
	 * @param key
	 * @return
	 * @throws Exception
	 */
	public static byte[] decryptByPublicKey(byte[] data, String key)
	throws Exception {
		//解码公钥
		byte[] keyBytes = Base64.decode(key.getBytes(),Base64.DEFAULT);		
		//取得公钥
		X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(keyBytes);
		KeyFactory keyFactory = KeyFactory.getInstance(KEY_ALGORITHM);
		PublicKey publicKey = keyFactory.generatePublic(x509KeySpec);   
		//对数据解密
		Cipher cipher = Cipher.getInstance(keyFactory.getAlgorithm());
		cipher.init(Cipher.DECRYPT_MODE, publicKey);
		return cipher.doFinal(data);
	}
}
