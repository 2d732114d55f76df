package com.privara.tools;

import android.content.Context;
import android.os.Environment;

import com.privara.libs.utils.DeviceUtils;
import com.privara.libs.utils.EncodeUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * A simple File cache interface.
 * 
 *
 */
public class FileCache {

	private final File cacheDirectory;

	/**
	 * Constructor.
	 * 
	 * @param cacheDirName
	 *            the name of the cache directory.
	 */
	public FileCache(Context context, String cacheDirName) {
		DeviceUtils.getCacheDataPath();

		// Uses external storage when mounted, otherwise a folder under the app's cache dir.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			cacheDirectory = new File(Environment.getExternalStorageDirectory(), cacheDirName);
		} else {
			cacheDirectory = new File(context.getCacheDir(), cacheDirName);
		}
		if (!cacheDirectory.exists()) {
			cacheDirectory.mkdirs();
		}
	}

	/**
	 * Recursively delete files at a directory.
	 * 
	 * @param directory
	 */
	private void deleteRecursively(File directory) {
		// listFiles returns null when the path is not a directory or cannot be read. Only files
		// are deleted, so subdirectories and the cache directory itself stay, emptied.
		File[] files = directory.listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isDirectory()) {
					deleteRecursively(file);
				} else {
					file.delete();
				}
			}
		}
	}

	/**
	 * Get the cache file instance.
	 * 
	 * @param cacheKey
	 */
	public File getCacheFile(String cacheKey) {
		// Hashing with md5 turns any key into a fixed-length file name; different keys collide
		// only on a hash collision.
		String encodedKey = EncodeUtils.md5(cacheKey);
		return new File(cacheDirectory, encodedKey);
	}

	/**
	 * Remove all cache files with the given cache directory name.
	 */
	public void clear() {
		deleteRecursively(cacheDirectory);
	}
	
	public void saveString(String savestr,String name){		
		File cachefile=new File(cacheDirectory,name);
		try {
			if(!cachefile.exists()){
				// FileOutputStream truncates an existing file anyway, so old content never
				// survives a save.
				cachefile.createNewFile();
			}	
			FileOutputStream out=new FileOutputStream(cachefile);
			try {
				// Encodes with the platform default charset; readString decodes with the same default.
				out.write(savestr.getBytes());
			} finally {
				out.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	public String readString(String name){	
		// Returns "" for a null name or a failed read, and null when the file does not exist.
		String readstr="";	
		if(name!=null){
		File cachefile=new File(cacheDirectory,name);		
		try {			
			if(cachefile.exists()){
				FileInputStream fis=new FileInputStream(cachefile);
				try {
					// collect all bytes first so multi-byte characters are not split at buffer boundaries
					ByteArrayOutputStream bos=new ByteArrayOutputStream();
					byte[] bt=new byte[1024];
					int subLen=0;
					while((subLen=fis.read(bt))!=-1){
						bos.write(bt,0,subLen);
						
					}
					readstr=new String(bos.toByteArray());
				} finally {
					fis.close();
				}
			}else{
				readstr=null;
			}		
		}catch(Exception e){
			e.printStackTrace();
		}
		}
		return readstr;
	}

}
