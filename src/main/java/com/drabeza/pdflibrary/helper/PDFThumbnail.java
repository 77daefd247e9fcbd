/*
 * Renders small page thumbnails of a Radaee Document off the UI thread and puts them into
 * ImageViews. PDFThumbnailTask builds an AsyncTask that runs getPDFThumbnail in the background. On
 * completion, the task sets the bitmap only if one was produced and the view is still reachable
 * through a weak reference. getPDFThumbnail first tries the page's own thumbnail, and otherwise
 * renders the page scaled to fit a 70×80 dp bitmap. Any page it obtained is closed afterwards.
 */
package com.drabeza.pdflibrary.helper;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.util.TypedValue;
import android.widget.ImageView;

import com.radaee.pdf.Document;
import com.radaee.pdf.Matrix;
import com.radaee.pdf.Page;

import java.lang.ref.WeakReference;

public class PDFThumbnail {

	/**
	 * Only the latest task is held, so CancelPDFTask affects just that one.
	 */
	PDFThumbnailAsyncTask pdfThumbnailTask;

	public void PDFThumbnailTask(Context context, ImageView imgThumbnail,
			Document m_doc, int pageno) {
		pdfThumbnailTask = new PDFThumbnailAsyncTask(context, imgThumbnail,
				m_doc, pageno);
		// With a null document the task is created but never executed.
		if (m_doc != null) {
			pdfThumbnailTask.execute();
		}
	}

	public void CancelPDFTask() {
		if (pdfThumbnailTask != null) {
			pdfThumbnailTask.cancel(true);
		}
	}

	public Bitmap getPDFThumbnail(Context context, Document m_doc, int pageno) {
		Resources r = context.getResources();
		Page m_page = m_doc.GetPage(pageno);

		float w = m_doc.GetPageWidth(pageno);
		float h = m_doc.GetPageHeight(pageno);
		float ratiox, ratioy;
		// dp are converted to pixels: at density 2.0 the bitmap is 140×160 px.
		int iw = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				70, r.getDisplayMetrics());
		int ih = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				80, r.getDisplayMetrics());
		Bitmap bmp = null;
		Matrix mat;

		try {
			bmp = Bitmap.createBitmap(iw, ih, Bitmap.Config.ARGB_8888);
			bmp.eraseColor(0);
			ratiox = (float) (iw) / w;
			ratioy = (float) (ih) / h;
			// The smaller ratio is taken so the whole page fits. Example: a 612×792 page into
			// 140×160 gives 0.229 and 0.202, so scale 0.202, a 123.6×160 area with about 8.2 px of
			// margin on each side.
			ratiox = ratiox < ratioy ? ratiox : ratioy;
			if (m_page.RenderThumb(bmp)) {
			} else {
				// No embedded thumbnail: render the page centered on a white background
				Canvas canvas = new Canvas(bmp);
				Paint paint = new Paint();
				paint.setARGB(255, 255, 255, 255);
				canvas.drawRect((iw - w * ratiox) / 2, (ih - h * ratiox) / 2,
						(iw + w * ratiox) / 2, (ih + h * ratiox) / 2, paint);
				// The negative vertical scale, with its offset at the bottom of the centered area,
				// maps page coordinates onto the bitmap upside-down relative to page y.
				mat = new Matrix(ratiox, -ratiox, (iw - w * ratiox) / 2,
						(ih + h * ratiox) / 2);
				m_page.RenderToBmp(bmp, mat);
				mat.Destroy();
				// An unfinished render drops the bitmap, so null is returned and no image is set.
				if (!m_page.RenderIsFinished()) {
					bmp.recycle();
					bmp = null;
				}

			}
		} catch (Exception e) {
		}
		// Runs after both render paths and after any caught exception, releasing the page.
		if (m_page != null) {
			m_page.RenderCancel();
			m_page.Close();
		}
		return bmp;
	}

	public class PDFThumbnailAsyncTask extends AsyncTask<Void, Void, Bitmap> {

		/**
		 * Held weakly so a pending task does not keep the view alive.
		 */
		private final WeakReference<ImageView> imageViewReference;
		private final Context context;
		private Document m_doc;
		private int pageno;
		private boolean isCancelled = false;

		public PDFThumbnailAsyncTask(Context context, ImageView imageView,
				Document m_doc, int pageno) {
			imageViewReference = new WeakReference<ImageView>(imageView);
			this.context = context;
			this.m_doc = m_doc;
			this.pageno = pageno;
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			// Cancellation is checked only once, before rendering starts.
			return isCancelled() ? null : getPDFThumbnail(context, m_doc,
					pageno);
		}

		@Override
		protected void onCancelled() {
			isCancelled = false;
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {

			// A null result leaves the ImageView's current image unchanged.
			if (imageViewReference != null && bitmap != null) {
				final ImageView imageView = imageViewReference.get();

				if (imageView != null) {
					imageView.setImageBitmap(bitmap);
				}
			}

		}
	}
}
