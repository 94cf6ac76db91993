/*
 * Checks that the device holds a license bound to its IMEI. verifyLicense first looks for a .lic
 * file named after the app package. If that file exists, it Base64-decodes the file, decrypts it
 * with the RSA public key through decryptByPublicKey, and reports true only when the decrypted
 * text contains the IMEI. If the file is missing, it asks NetworkUtils for a license, writes the
 * "license" field of the JSON reply to that file, and calls itself again. The static mHandler and
 * progress hold shared UI state: message 4 shows a progress dialog, 1 dismisses it, and 2 and 3
 * show the failure and success toasts.
 */
package com.lenovo.leos.license;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Locale;

import javax.crypto.Cipher;

import org.json.JSONException;
import org.json.JSONObject;

public class License {
	public static final String TAG = "LIC";
	public static ProgressDialog progress;
	public static Handler mHandler;
	public static final String KEY_ALGORITHM = "RSA";

	public static void verifyLicense(final Context context,
			final String public_key, final String packageName,
			final int version, boolean showLoading,
			final VerifyCallback verifyCallback) {
		// Message code 4 makes the handler below create and show the progress dialog.
		int verifyId = 4;
		// Built as language-country, for example "zh-CN"; only that exact value selects the
		// Chinese text for toast 2.
		final String language = String.format("%s-%s", Locale.getDefault()
				.getLanguage(), Locale.getDefault().getCountry());
		if (showLoading) {
			// new Handler() binds to the calling thread's Looper, so the messages below are
			// handled on that thread.
			mHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case 1:
						if (progress != null) {
							progress.dismiss();
						}
						break;
					case 2:
						Toast.makeText(context,
								"zh-CN".equals(language) ? "为了保护您的数字版权，初次使用需要验证正版......"
										: "Your purchase information is being verified，This may take several minutes.",
								Toast.LENGTH_SHORT).show();
						break;

					case 4:
						progress = new ProgressDialog(context);
						progress.show();
						break;
					case 3:
						Toast.makeText(context, "验证正版成功，重复可以验证！", Toast.LENGTH_LONG)
								.show();
						break;
					}

				}
			};
			mHandler.sendEmptyMessage(verifyId);
		}
		// /////////////////////获取key值
		Log.i("LIC", public_key);
		// /////////////////////获取机器IMEI
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Upper-cased before the substring test against the decrypted license, so the stored id
		// must use upper-case letters to match.
		final String imei = telephonyManager.getDeviceId().toUpperCase();
		Log.i("LIC", context.getPackageName() + "----imei=" + imei);
		if (context.getPackageName() == null) {
			mHandler.sendEmptyMessage(2);
			verifyCallback.onResult(false, "");
		}
		// 可以通过判断*.lic文件是否存在然后进行选择从本地查询还是从服务器查询
		// 判读文件是否存在

		File fileDir = new File(context.getFilesDir().getAbsolutePath() + "/"
				+ context.getPackageName().replace(".", "_") + ".lic");
		Log.i("LIC", "There have *.lic = " + fileDir.exists());

		StringBuffer stringBuffer = new StringBuffer();
		if (fileDir.exists()) {
			Log.i("LIC", "in");
			if (showLoading) {
				mHandler.sendEmptyMessage(1);
			}
			try {
				BufferedReader bufferedReader = new BufferedReader(
						new FileReader(fileDir));
				String line = "";
				while ((line = bufferedReader.readLine()) != null) {
					// Lines are joined without separators, so Base64 text wrapped over several
					// lines decodes as one block.
					stringBuffer.append(line);
				}
				// The file holds Base64 text whose decoded bytes are RSA-encrypted, and the public
				// key reverses that encryption.
				byte[] privateEncryptBytes = decryptByPublicKey(
						Base64.decode(stringBuffer.toString().getBytes(),
								Base64.DEFAULT), public_key);
				final String deviceKey = new String(privateEncryptBytes, 0,
						privateEncryptBytes.length);
				Log.i("LIC", "license-----phone------->" + deviceKey);
				// This is a containment test, not equality, so the license text may carry other
				// data around the IMEI.
				if (deviceKey.contains(imei)) {
					mHandler.sendEmptyMessageDelayed(3, 1000);
					verifyCallback.onResult(true, "");
					return;
				} else {
					mHandler.sendEmptyMessageDelayed(2, 1000);
					verifyCallback.onResult(false, "");
					return;
				}

			} catch (Exception e) {
				e.printStackTrace();
				verifyCallback.onResult(false, "");
				return;
			}
		} else {
	
			// Runs only when no .lic file exists; the reply arrives later through the callback
			// below.
			NetworkUtils.checkInstallPermissionP(context, packageName, String.valueOf(version), "0", "2",
					new NetworkUtils.INetworkResult() {

						@Override
						public void onSuccess(String answer) {
							mHandler.sendEmptyMessage(1);
							String resString = "";
							try {
								JSONObject jsonObject = new JSONObject(answer);
								// If parsing fails, resString stays empty and an empty file is
								// still written below.
								resString = jsonObject.getString("license");
							} catch (JSONException e1) {
								mHandler.sendEmptyMessage(2);
								e1.printStackTrace();
							}
							try {

								String path = context.getFilesDir()
										.getAbsolutePath() + "/";
								File file = new File(
										path
												+ context.getPackageName()
														.replace(".", "_")
												+ ".lic");
								// mkdirs creates the files directory if needed, so that
								// createNewFile can succeed.
								if (!file.exists()) {
									new File(path).mkdirs();
									file = new File(path
											+ context.getPackageName().replace(
													".", "_") + ".lic");
									file.createNewFile();
								}
								FileOutputStream fos = new FileOutputStream(
										file);
								fos.write(resString.getBytes());
								fos.flush();
								fos.close();
								// Calls itself again with showLoading false; the file now exists,
								// so the local decrypt branch runs instead of another request.
								verifyLicense(context, public_key, packageName, version, false, verifyCallback);
							} catch (Exception e) {
								mHandler.sendEmptyMessage(2);
								e.printStackTrace();
							}
						}

						@Override
						public void onError(String error) {
							// On a network error this only shows the failure toast and does not
							// call verifyCallback.
							mHandler.sendEmptyMessageDelayed(2, 1000);
						}

					});
		}
		verifyCallback.onResult(false, "");
		return;
	}

	/**
	 * Queries the content provider for rows whose pkgname equals pkgName and returns the appid of
	 * the first row. It returns null when there is no match or when any exception is thrown.
	 */
	public static String findId(Context context, String pkgName) {
		String id = null;
		Log.i("LIC", "findid-------pkgName" + pkgName);
		String selection = "(pkgname=\"" + pkgName + "\")";
		try {
			Cursor cs = context.getContentResolver().query(
					Uri.parse("content://com.lenovo.provider.appstore.appinfo1/lcainfo"),
					null, selection, null, null);
			if (cs != null && cs.getCount() > 0) {
				cs.moveToFirst();
				id = cs.getString(cs.getColumnIndex("appid"));
			}
			Log.i("LIC", "license----" + id);
		} catch (Exception e) {
			Log.i("LIC", "error");
		}
		return id;
	}

	// 解密--使用公钥
	public static byte[] decryptByPublicKey(byte[] data, String key)
			throws Exception {
		// 对公钥进行Base64解码
		byte[] keyBytes = Base64.decode(key.getBytes(), Base64.DEFAULT);

		// 取得公钥
		X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(keyBytes);
		// The key string is Base64 of an X.509-encoded RSA public key.
		KeyFactory keyFactory = KeyFactory.getInstance(KEY_ALGORITHM);
		PublicKey publicKey = keyFactory.generatePublic(x509KeySpec);

		// 对数据解密
		Cipher cipher = Cipher.getInstance(keyFactory.getAlgorithm());
		// The cipher is requested by the bare name "RSA", so the provider's default mode and
		// padding decide how the data is read.
		cipher.init(Cipher.DECRYPT_MODE, publicKey);

		// doFinal handles the whole input in one call, so the input must fit a single RSA block
		// for this key size.
		return cipher.doFinal(data);
	}

	/**
	 * In every call shown, message is passed as an empty string.
	 */
	public interface VerifyCallback {
		public void onResult(boolean success, String message);
	}

}
