/*
 * Turns an XML category list for one sid into ContentValues rows and replaces that sid's rows in
 * the channel content provider. Each "Category" element becomes one row, with its cid, name, state
 * and, when a URL follows its CID, an icon downloaded to external storage. The rows are written
 * only after the whole document has been walked. Old icon files for the sid are deleted first,
 * then its rows, then the new rows are bulk-inserted.
 */
package com.lenovo.leos.push;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.StringReader;
import java.util.Vector;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ChannelList {
	private static String TAG = "ChannelList";	
	
	/**
	 * Returns the parsed rows even when the XML is malformed. Parsing stops at the first
	 * XmlPullParserException or IOException, and the categories completed before that point are
	 * kept and stored.
	 */
	public static Vector<ContentValues> parseCatagory(Context context, String xmlStr, String sid) {
		Vector<ContentValues> values = new Vector<ContentValues>(); 
		
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();
			
			xpp.setInput(new StringReader(xmlStr));
			int eventType = xpp.getEventType();
			String msgAction = "";
	        // cid is cleared after an icon URL is handled, so at most one download happens per CID
	        // seen; a URL with no CID before it is skipped.
	        String cid = null;
	        
	        while (eventType != XmlPullParser.END_DOCUMENT) {
	            if (eventType == XmlPullParser.START_TAG)  {
	                msgAction = xpp.getName();
	                if (msgAction.equals("Category")) {
						ContentValues parasedMsg = new ContentValues(); 
	                	// Reads events inside one Category until its END_TAG. Child tags other
	                	// than those named below are ignored, and the row is added only when the
	                	// closing Category tag arrives.
	                	for (;;) {
		                    eventType = xpp.next();
			                msgAction = xpp.getName();

		                    if (eventType == XmlPullParser.START_TAG) {
		                    	
				                if (msgAction.equals("CID")) {
			                        // The sid is put in the row only when a CID tag is present, so
			                        // a category without CID gets no sid or cid value.
			                        parasedMsg.put("sid", sid);
			                        cid = xpp.nextText();
			                        Log.d(TAG, "CID: " + cid);
							        parasedMsg.put("cid", cid);
				                } else if (msgAction.equals("Description")) {
			                        String description = xpp.nextText();
			                        Log.d(TAG, "Description: " + description);
			                        parasedMsg.put("name", description);
				                } else if (msgAction.equals("State")) {
			                        String desc = xpp.nextText();
			                        Log.d(TAG, "State: " + desc);
			                        parasedMsg.put("state", desc);
				                } else if (msgAction.equals("Image")) {
				                	Log.d(TAG, "Start Image Tag");
				                    
				                } else if (msgAction.equals("URL") && cid != null) {
			                        String url = xpp.nextText();
			                        // An IOException from the download is logged and the category
			                        // is kept without an icon.
			                        String uri = null;
			                        try {
			                        	// The stored "indicator" is the directory that
			                        	// downloadIcon returns, sid/cid under the content folder,
			                        	// not the icon file itself. It stays unset when no file
			                        	// was written.
			                        	uri = downloadIcon(context, url, sid, cid);
			                        } catch (IOException e) {
			                        	Log.e(TAG, "icon download failed: " + e.getMessage());
			                        }
			                        if (uri != null) {
			                        	Log.d(TAG, "URL: " + uri);
			                        	parasedMsg.put("indicator", uri);
			                        }
			                        cid = null;
			                    }
							}

			                if (eventType == XmlPullParser.END_TAG && msgAction.equals("Category")){
			                	values.add(parasedMsg);
			                	break;
			                }
			                
			                if (eventType == XmlPullParser.END_TAG) {
			                	Log.d(TAG, msgAction);
			                }
		                } // end inner for		                
		            }
	                
	            }
	            eventType = xpp.next();
	        } // end while END_DOCUMENT
		} catch (XmlPullParserException e){ 
			Log.e(TAG, String.valueOf(e.getMessage()));
		}catch (IOException e){ 
			Log.e(TAG, String.valueOf(e.getMessage()));
		}
		
		// Copies the rows into an array for bulkInsert; after this loop i equals values.size().
		ContentValues[] val = new ContentValues[values.size()] ;  
		 
		Log.d(TAG, "values.size(): " + values.size());
	    int  i = 0;  
	    while (i < values.size()){  
	    	val[i] = values.get(i);  
	    	i++;  
	    }
	    
	    Log.d(TAG, "i: " + i);
	    
	    // With zero parsed categories the stored rows for this sid are left untouched, so a failed
	    // or empty download does not wipe existing channels.
	    if (i != 0) {
		    Cursor cursor = context.getContentResolver().query(ContentManagerApi.URI_CHANNEL, null, "sid=?", new String[] {sid}, null);
		    // Reads the old "indicator" paths before the rows are deleted, because they are only
		    // known from these rows.
		    if (cursor != null && cursor.moveToFirst()) {
		    	for (int m = 0; m < cursor.getCount(); m++) {
		    		String icon = cursor.getString(cursor.getColumnIndex("indicator"));
		    		if (icon != null) {
			    		delFile(icon);	    			
		    		}
		    		cursor.moveToNext();
		    	}
		    }
		    if (cursor != null) cursor.close();
		    // Delete runs before insert so the sid ends up with exactly the newly parsed rows.
		    context.getContentResolver().delete(ContentManagerApi.URI_CHANNEL, "sid=?", new String[] {sid});
		    context.getContentResolver().bulkInsert(ContentManagerApi.URI_CHANNEL, val);
	    	System.out.println("val: " + val);
	    }
		
		return values;
	}
	
	/**
	 * Returns null when the URL is empty, external storage is not mounted, the response is not
	 * HTTP 200, or the path leaves the content folder. For url ".../a/b.png", sid "s1" and cid
	 * "c1", the file becomes PushContent/s1/c1/b.png and the return value is PushContent/s1/c1.
	 */
	private static String downloadIcon(Context context, String url, String sid, String cid) throws IOException {
		String path = null;
		if (url != null && url.length() != 0 && SDCardExists()) {
			System.out.println(url);
			HttpParams httpClientParams = new BasicHttpParams();  
			DefaultHttpClient client = new DefaultHttpClient(httpClientParams);
			HttpGet httpGet = new HttpGet(url);
			HttpResponse response;
			response = client.execute(httpGet);
			if (HttpStatus.SC_OK == response.getStatusLine().getStatusCode()) {
				String baseDir = Environment.getExternalStorageDirectory() + "/.lenovodata/PushContent/";
				String dir = baseDir + sid + "/" + cid;
				// The file name is the URL's last segment with its leading "/", so it is appended
				// directly to dir.
				File target = new File(dir + url.substring(url.lastIndexOf("/"), url.length()));
				File base = new File(baseDir);
				// sid, cid and the URL segment come from the XML. A value such as "../x" could
				// resolve outside the base folder, so both paths are checked in canonical form
				// before anything is created.
				if (!isInsideDir(base, new File(dir)) || !isInsideDir(base, target)) {
					Log.e(TAG, "icon path outside content folder: " + target.getPath());
					return null;
				}
				path = dir;
				mkDir(path);
				// Opening with "rw" and writing from offset 0 does not shorten an existing longer
				// file, so bytes past the new length would remain.
				RandomAccessFile raf = new RandomAccessFile(target, "rw"); 
				raf.seek(0);
				InputStream in = response.getEntity().getContent();
	    		for (;;) {
		    		// Copies in 10240-byte chunks until read returns -1 at the end of the stream.
		    		byte[] buffer = new byte[10240];// 缓存
		    		int n = in.read(buffer);
		    		if (n == -1) {
		    			break;
		    		}
		    		raf.write(buffer, 0, n);
	    		}
	    		raf.close();
			}
		}
		return path;
	}

	/**
	 * The separator is appended so that a sibling such as "PushContent2" does not pass as a prefix
	 * match of "PushContent".
	 */
	private static boolean isInsideDir(File base, File target) throws IOException {
		String basePath = base.getCanonicalPath() + File.separator;
		return target.getCanonicalPath().startsWith(basePath);
	}

	/**
	 * Returns false both when the directory already exists and when mkdirs fails.
	 */
	private static boolean mkDir(String path) {
		Log.d(TAG, "*********** mkDir **********");
		Log.d(TAG, path);
		File dir = new File(path);
		if (dir.exists()) {
			return false;
		} else {
			return dir.mkdirs();
		}
	}

	/**
	 * Returns true only if the path existed and was deleted.
	 */
	private static boolean delFile(String fileName) {
		File file = new File(fileName);
		if (file.exists()) {
			return file.delete();
		}
		return false;
	}
	
	/**
	 * True only when the external storage state is exactly MEDIA_MOUNTED; read-only or absent
	 * media counts as missing.
	 */
	public static boolean SDCardExists(){
		boolean sdCardExist = Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
		if(sdCardExist){
			Log.d(TAG, "SDCard Exists");
		}else{
			Log.d(TAG, "SDCard IS NOT Exists");
		}
		return sdCardExist;
	}

}
