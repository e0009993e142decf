/*
 * Shows a remote image in an ImageView: the constructor downloads and decodes the picture on a new
 * thread, then hands the Bitmap to the view's UI thread.
 */
package com.eltara.golemon;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * A friend's picture: loaded from its URL off the UI thread and shown once it arrives. A picture that
 * can't be loaded leaves the view empty.
 */
public class FBProfilePicture extends ImageView {

	public FBProfilePicture(Context context, final String picUrl) {
		super(context);
		// Android refuses network I/O on the main thread, so the download and decoding run on a
		// thread started from the constructor.
		new Thread(new Runnable() {
			public void run() {
				try {
					InputStream in = new URL(picUrl).openStream();
					final Bitmap bitmap = BitmapFactory.decodeStream(in);
					in.close();
					// setImageBitmap must run on the thread that owns the view, so the decoded
					// bitmap is handed over through post.
					post(new Runnable() {
						public void run() {
							setImageBitmap(bitmap);
						}
					});
				} catch (IOException e) {
					Log.d("eric", "no picture at " + picUrl);
				}
			}
		}).start();
	}
}
