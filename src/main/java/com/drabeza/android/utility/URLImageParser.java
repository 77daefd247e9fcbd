package com.drabeza.android.utility;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.Html;
import android.widget.TextView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Html.ImageGetter for question texts: each image starts empty and is downloaded in the
 * background; when it arrives the TextView's text is set again so the layout makes room for it.
 */
public class URLImageParser implements Html.ImageGetter {
	private TextView _container;
	private Context _context;

	public URLImageParser(TextView container, Context context) {
		_container = container;
		_context = context;
	}

	@Override
	public Drawable getDrawable(String source) {
		URLDrawable urlDrawable = new URLDrawable();
		new ImageGetterAsyncTask(urlDrawable).execute(source);
		return urlDrawable;
	}

	/**
	 * Draws the downloaded image once there is one, nothing before.
	 */
	public class URLDrawable extends BitmapDrawable {
		protected Drawable drawable;

		@Override
		public void draw(Canvas canvas) {
			if (drawable != null)
				drawable.draw(canvas);
		}
	}

	private class ImageGetterAsyncTask extends AsyncTask<String, Void, Drawable> {
		private URLDrawable _urlDrawable;

		public ImageGetterAsyncTask(URLDrawable urlDrawable) {
			_urlDrawable = urlDrawable;
		}

		@Override
		protected Drawable doInBackground(String... params) {
			try {
				HttpURLConnection connection = (HttpURLConnection) new URL(params[0]).openConnection();
				InputStream inputStream = connection.getInputStream();
				try {
					Drawable drawable = Drawable.createFromStream(inputStream, "src");
					if (drawable != null) {
						float density = _context.getResources().getDisplayMetrics().density;
						drawable.setBounds(0, 0, (int) (drawable.getIntrinsicWidth() * density),
								(int) (drawable.getIntrinsicHeight() * density));
					}
					return drawable;
				} finally {
					inputStream.close();
					connection.disconnect();
				}
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(Drawable result) {
			if (result == null)
				return;
			_urlDrawable.setBounds(result.getBounds());
			_urlDrawable.drawable = result;
			// Setting the same text again makes the TextView measure the new image size.
			_container.setText(_container.getText());
		}
	}
}
