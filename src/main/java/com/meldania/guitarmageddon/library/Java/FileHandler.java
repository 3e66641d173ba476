/*
 * Copies files from the root of the app's assets into a folder beside the app's files directory,
 * creating that folder first.
 */
package com.meldania.guitarmageddon.library.Java;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileHandler {
	
	// Copies every root asset into the given directory under the app's data folder.
	public void copyFileOrDir(String path, Context context) {
	    AssetManager assetManager = context.getAssets();
	    String assets[] = null;
	    try
		{
			 // The folder is built on the parent of getFilesDir, which is the app's own data
			 // folder, so copyFile must use the same base when it forms each output path.
			 File dir = new File(context.getFilesDir().getParent(), path);
		     if(!dir.exists()){
		            dir.mkdirs();
		     }
		    assets = assetManager.list("");
	        // With no root assets, a single asset named like the folder itself is copied instead.
	        if (assets.length == 0) {
	            copyFile(path, path, context);
	        } else {
	            for (int i = 0; i < assets.length; ++i) {
	                copyFile(path,assets[i], context);
	            }
	        }
	    } catch (IOException ex) {
	    }
	}

	private void copyFile(String dir, String filename, Context context) {
	    AssetManager assetManager = context.getAssets();

	    InputStream in = null;
	    OutputStream out = null;
	    try {
	         in = assetManager.open(filename);
	         out = new FileOutputStream(context.getFilesDir().getParent()+"/"+dir+"/"+filename);
	         // Copies in 1024-byte chunks until read returns -1; any exception leaves the copy
	         // partial and is dropped.
	         byte[] buffer = new byte[1024];
	         int read;
	         while ((read = in.read(buffer)) != -1) {
	             out.write(buffer, 0, read);
	         }
	         in.close();
	         in = null;
	         out.flush();
	         out.close();
	         out = null;

	    } catch (Exception e) {
	    } finally {
	        // Closes whichever stream is still open after a failure.
	        try {
	            if (in != null) {
	                in.close();
	            }
	            if (out != null) {
	                out.close();
	            }
	        } catch (IOException e) {
	        }
	    }
	}
}
