/*
 * Shows a PDF with the Radaee library, opened from a local path or downloaded first from an
 * http(s) address, in a PDFReader view under a sliding bottom panel. The panel holds page
 * thumbnails as a horizontal strip and a grid, full-text search, and per-page bookmarks kept in a
 * BMDatabase file. onCreate reads the path from saved state or the intent. onStart then either
 * runs DownloadTask, which saves the file through FilesControl and calls createViewPDF when it
 * finishes, or calls createViewPDF directly. createViewPDF opens the document, attaches the
 * layout, fills the per-page lists, looks up the views and builds the panel and thumbnails. The
 * thumbnail builders share results (page indices to show), nItems (how many to build), page
 * (highlighted position) and bookmarkPages, which queryBookmark re-reads from the database on each
 * rebuild.
 */
package com.drabeza.pdflibrary.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.drabeza.pdflibrary.R;
import com.drabeza.pdflibrary.adapter.GridAdapter;
import com.drabeza.pdflibrary.adapter.GridAdapterBookmark;
import com.drabeza.pdflibrary.helper.PDFThumbnail;
import com.drabeza.pdflibrary.reader.PDFReader;
import com.drabeza.pdflibrary.reader.PDFReader.PDFReaderListener;
import com.drabeza.pdflibrary.util.FilesControl;
import com.drabeza.pdflibrary.util.FilesControl.Mode;
import com.drabeza.pdflibrary.util.Utils;
import com.drabeza.pdflibrary.widget.SlidingUpPanelLayout;
import com.radaee.pdf.BMDatabase;
import com.radaee.pdf.Document;
import com.radaee.pdf.Global;
import com.radaee.pdf.Page;
import com.radaee.util.PDFAssetStream;
import com.radaee.view.PDFVPage;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The reader view reports page changes and single taps back through PDFReaderListener; the
 * remaining listener callbacks and onClick are left empty.
 */
public class PDFReaderActivity extends Activity implements OnClickListener,PDFReaderListener{
	private PDFReader m_reader = null;
	/**
	 * Created once and reused: createViewPDF closes it before every open, and onDestroy closes it
	 * for good.
	 */
	private Document m_doc = new Document();
	HorizontalScrollView hscrollview;
	public ImageButton search2Btn;
	RelativeLayout searchBarSliding;
	EditText searchField;
	RelativeLayout toolBarSliding;
	LinearLayout allLayout;
	LinearLayout favsLayout;
	RelativeLayout topBar;
	LinearLayout linearLayout;
	SlidingUpPanelLayout sliding;
	ProgressBar progressbarLoading;
	ImageButton allPdfBtn;
	LinearLayout thumbsList;
	ImageButton favsBtn;
	ImageButton searchBtn;
	View allselected;
	View favsselected;
	ImageButton favButton;
	ImageButton closeButton;
	GridView gridView;
	/**
	 * This list is static, so it outlives the instance. onDestroy empties it, and createViewPDF
	 * refills it with one entry per page.
	 */
	static final ArrayList<String> letters = new ArrayList<String>();
	/**
	 * Page indices, counted from zero, behind the thumbnails: position i shows page
	 * results.get(i). createViewPDF and closeSearch fill it with every page in order;
	 * SearchStrPages replaces it with the pages that hold matches.
	 */
	ArrayList<Integer> results = new ArrayList<Integer>();
	/**
	 * Holds one flag per page, kept in step by setFavourite; the thumbnail views read
	 * bookmarkPages, not this list.
	 */
	ArrayList<Boolean> favoritePages = new ArrayList<Boolean>();
	/**
	 * Maps a page number to that bookmark's record index in the recordset for FilePath;
	 * deleteBookmark needs the index to remove the record.
	 */
	HashMap<Integer, Integer> bookmarkPages = new HashMap<Integer, Integer>();
	/**
	 * Number of thumbnails to build from results; it must not exceed results.size(), or the
	 * builders read past the end.
	 */
	private int nItems;
	String FilePath = null;
	PDFThumbnail pdfThumbnail;
	View oldView;
	boolean search;
	InputMethodManager imm;
	SlidingUpPanelLayout slidingPanel;
	TypedValue offset;
	float anchorPoint;
	private PDFAssetStream stream = new PDFAssetStream();
	private RelativeLayout m_layout;
	/**
	 * Text of the find that was last started in the reader, so that searching the same text again
	 * moves on within that find instead of starting over.
	 */
	private String str_find = "";
	/**
	 * Static, so one database handle is shared by every instance; openDatabase closes any earlier
	 * handle before opening a new one.
	 */
	static BMDatabase db;
	/**
	 * Strip position drawn with a black background; it is a page number only while results lists
	 * every page.
	 */
	int page;
	boolean hidden;
	boolean favourite;
	/**
	 * Text last handed to SearchStrPages; the background task reads it from here.
	 */
	private String search_str = "";
	ImageView pinch;
	URL url;
	DownloadTask downloadTask;
	String fileName;
	boolean fileOnline;
	FilesControl filesControl;
	String CacheDir;
	private ProgressDialog mDialog;
	/**
	 * Set only when onStart parsed the path as a URL; closePdf and onBackPressed then delete the
	 * downloaded copy.
	 */
	boolean isUrl;
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("","OnCreate");
		// Init Radaee
		Global.Init(this);
		isUrl = false;
		filesControl = new FilesControl(getApplicationContext(),Mode.INTERNAL);
		
		m_layout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.pdf_main, null);
		m_reader = (PDFReader)m_layout.findViewById(R.id.pdfContent);

		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		// Saved state uses the key "filePath" while the launching intent uses "FilePath". Extras
		// without a FilePath close the activity.
		if (savedInstanceState != null) {
			FilePath = savedInstanceState.getString("filePath");
			fileName = savedInstanceState.getString("fileName");
			fileOnline = savedInstanceState.getBoolean("fileOnline");
		}else{
			Bundle extras = getIntent().getExtras(); 
		if (extras != null) {
			if(extras.getString("FilePath")!=null){
				FilePath = extras.getString("FilePath");	
			}else{
				Log.e("OnCreate", "no EXTRAS.FINISH");
				finish();
			}
		 }
		}
		Log.i("FilePath", "filepath: " +FilePath);
	}
	
	
	/**
	 * Runs after onStart, so these reads repeat values onCreate already took from the same bundle.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		FilePath = savedInstanceState.getString("filePath");
		fileName = savedInstanceState.getString("fileName");
		fileOnline = savedInstanceState.getBoolean("fileOnline");
		Log.i("","OnRestore");
	}
	
	/**
	 * The three values let a recreated activity find the document again without the intent; a
	 * downloaded file is found through fileName.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Log.i("passou","OnSaveInstanceState");
		outState.putString("filePath", FilePath);
		outState.putString("fileName", fileName);
		outState.putBoolean("fileOnline", fileOnline);
	}
	
	@SuppressLint("NewApi")
	@Override
	protected void onStart() {
		Log.i("Passa","onStart");
		// Coming back to a document already shown keeps it open at its page; only the thumbnails
		// are drawn again, since onStop cancels their rendering.
		if(m_layout.getParent()!=null){
			updateThumbnails();
			super.onStart();
			return;
		}
		if(FilePath.toLowerCase().contains("http://") || FilePath.toLowerCase().contains("https://")){
			try {
				url = new URL(FilePath);
				isUrl = true;
				fileOnline = true;
				fileName = FilePath.substring(FilePath.lastIndexOf('/')+1, FilePath.length());
				// The dialog must exist before the task starts, because DownloadTask.onPreExecute
				// shows mDialog.
				downloadTask = new DownloadTask(this);
				mDialog = new ProgressDialog(this, R.style.progressDialog);
				
				mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				mDialog.setCancelable(true);
				// Backing out of the spinner cancels the download and closes the activity.
				mDialog.setOnCancelListener(new OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						downloadTask.cancel(true);
						Log.e("cancelListener", "DESTROYYYY FINISH");
						finish();
					}
				});
				
				// From Honeycomb on, plain execute() runs AsyncTasks one at a time, so the thread
				// pool keeps the download from waiting behind other tasks.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
					downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, FilePath);
				else
					downloadTask.execute(FilePath);

			} catch (Exception e) {
				// A path that fails to parse as a URL is only logged, and nothing is opened.
				Log.e("isUrl",FilePath);
			}
		}else{
			// For a local file ".pdf" is appended to the last path segment, so book.pdf becomes
			// book.pdf.pdf. The file is still opened through FilePath, because createViewPDF only
			// swaps the path when fileOnline is set.
			Log.i("isUrl",FilePath + " is not a URL");
			fileOnline = false;
			fileName =  FilePath.substring(FilePath.lastIndexOf('/')+1, FilePath.length());
			fileName += ".pdf";
			createViewPDF();
		}
		super.onStart();
	}
	
	@Override
	protected void onResume() {
		Log.i("Passa","onResume");
		super.onResume();
	}
	
	@Override
	protected void onStop() {
		// The download, its spinner and the thumbnail work stop here. Only the PDFThumbnail kept
		// in the field, the last one updateThumbnails made, is cancelled; the ones made in
		// updateThumbnailsOfSearch and clickFavs are local variables.
		Log.i("Passa","onStop");
		if(downloadTask != null)
			downloadTask.cancel(true);
		if(mDialog != null)
			mDialog.dismiss();
		if(pdfThumbnail!=null){
			pdfThumbnail.CancelPDFTask();
		}
		super.onStop();
	}
	
	@SuppressLint("NewApi")
	public void createViewPDF(){
		// Releases the orientation lock that DownloadTask.onPreExecute put on while the file was
		// downloading.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		if(filesControl!=null){
		}
		Log.i("FilePath", ""+FilePath);
		Log.i("fileName", ""+fileName);
		
		// After a download, FilePath becomes the absolute path of the saved copy. From then on
		// that local path is also the key of the bookmark recordset.
		if(fileOnline)
		FilePath = filesControl.getFile(fileName).getAbsolutePath();
		Log.i("Download", "File downloaded: " + FilePath);
		
	
		// Open the PDF document
		m_doc.Close();
		// Open returns 0 on success and a negative code on failure, which the switch below
		// handles. null goes in as the password, so a file that needs one falls into case -1.
		int ret = m_doc.Open(FilePath, null);
		
		// finish() only schedules the close and does not return, so after a failed open the method
		// returns right after the switch, skipping setContentView, the page loop and the thumbnail build.
		switch (ret) {
			case -2: // unknown encryption
				Log.i("ERROR","ENCR FINISHED");
				Toast.makeText(getApplicationContext(), "Encriptacao desconhecida",Toast.LENGTH_LONG).show();
				finish();
				break;
			case 0: // opened
				// The reader gets the document with this activity as listener. A failed database
				// open only shows a toast, and the document stays open.
				m_reader.PDFOpen(m_doc, false,this);
				
				if(!openDatabase()){
					Toast.makeText(getApplicationContext(), getString(R.string.pdflibrary_error_open_database),Toast.LENGTH_LONG).show();
				}
				break;
			case -3: // invalid file
				Toast.makeText(getApplicationContext(), getString(R.string.pdflibrary_error_file_not_valid),Toast.LENGTH_LONG).show();
				finish();
				break;
			case -10: // access denied
				Toast.makeText(getApplicationContext(), "Acesso Negado",Toast.LENGTH_LONG).show();
				
				finish();
				break;
			case -1: // password missing
				Log.i("ERROR","PASSS FINISH");
				Toast.makeText(getApplicationContext(), "Falta Password",Toast.LENGTH_LONG).show();
				finish();
				break;	
			default:
				Log.i("ERROR","DEFAULT FINISH");
				finish();
				break;
		}
		if (ret != 0) return;
		// Attaching m_layout here makes the getParent check in onStart true from now on.
		setContentView(m_layout);
		Log.i("Esta","onCreate");
		
		hidden = false;
		favourite = false;
		search = false;
		// The lists are cleared and then filled with one entry per page. A three-page file gives
		// letters "0","1","2", results 0,1,2 and three false flags, so nItems is 3.
		letters.clear(); results.clear(); favoritePages.clear();
		for(int i = 0 ; i<m_doc.GetPageCount();i++){
			letters.add(""+i);
			results.add(i);
			favoritePages.add(false);
		}
		nItems = letters.size();
		
		// The view fields stay null until findComponents runs, so it must come before any listener
		// is attached or thumbnail is built.
		findComponents();
		
		searchField.setOnEditorActionListener(new OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Every editor action starts a search; returning false lets the keyboard's default
				// handling go on as well.
				searchWord(v);
				return false;
			}
		});
		favsselected.setVisibility(View.GONE);
		setFlowLayoutBar();
		// page takes the reader's current page before updateThumbnails runs, so that page's
		// thumbnail is the one highlighted.
		page = m_reader.GetPageNo();
		updateThumbnails();
		if(bookmarkPages.get(m_reader.GetPageNo())!=null){
			favButton.setBackgroundResource(R.drawable.fav_active);	
		}else{
			favButton.setBackgroundResource(R.drawable.fav_inactive);
		}
	}

	private void setFlowLayoutBar() {
		// The anchor fraction comes from a dimen resource chosen by orientation and screen size.
		// Portrait normal screens and anything larger both use offsetNormal. Small screens set the
		// anchor early, and the assignment below sets it again to the same value.
		slidingPanel = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
		slidingPanel.setShadowDrawable(getResources().getDrawable(R.drawable.above_shadow));
		offset = new TypedValue();
		
		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
		    if ((getResources().getConfiguration().screenLayout &  Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL) {
		    	this.getResources().getValue(R.dimen.offsetSmallLandscape , offset, true);
				float anchorPoint = offset.getFloat();
		    	slidingPanel.setAnchorPoint(anchorPoint);
		    }
		    else if ((getResources().getConfiguration().screenLayout &  Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
		        this.getResources().getValue(R.dimen.offsetMediumLandscape , offset, true);
		    }
		    else{
		    	this.getResources().getValue(R.dimen.offsetNormalLandscape , offset, true);
		    }
		}
		else{
			if ((getResources().getConfiguration().screenLayout &  Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL) {
				this.getResources().getValue(R.dimen.offsetSmall , offset, true);
				float anchorPoint = offset.getFloat();
				slidingPanel.setAnchorPoint(anchorPoint);
			}
			
			else if ((getResources().getConfiguration().screenLayout &  Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
				this.getResources().getValue(R.dimen.offsetNormal , offset, true);
			}else{
				this.getResources().getValue(R.dimen.offsetNormal , offset, true);
			}
		}
		
		anchorPoint = offset.getFloat();
		slidingPanel.setAnchorPoint(anchorPoint);
		
		slidingPanel.setDragView(findViewById(R.id.viewPinch));

		// The panel swaps views by position: dragged past the anchor or resting on it shows the
		// strip, fully expanded shows the grid, and collapsed outside search mode restores the
		// toolbar and grid.
		slidingPanel.setPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
			@Override
			public void onPanelSlide(View panel, float slideOffset) {
				// Any slide hides the soft keyboard.
				imm.hideSoftInputFromWindow(searchField.getWindowToken(), 0); 
				
				

				if(slideOffset>anchorPoint){
					hscrollview.setVisibility(View.VISIBLE);
					gridView.setVisibility(View.GONE);
				}
			}	

			@Override
			public void onPanelExpanded(View panel) {

				float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, getResources().getDisplayMetrics());
				
				hscrollview.setVisibility(View.GONE);
				gridView.setVisibility(View.VISIBLE);
				
			}

			@Override
			public void onPanelCollapsed(View panel) {
				Log.i("Expanded", "onPanelCollapsed " + search + " " +slidingPanel.getmAnchorPoint());
	
				// In search mode a collapse keeps the search bar up rather than going back to the
				// tab toolbar.
				if(!search){
					
					favsLayout.setVisibility(View.VISIBLE);
					allLayout.setVisibility(View.VISIBLE);
					
					toolBarSliding.setVisibility(View.VISIBLE);
					searchBarSliding.setVisibility(View.GONE);
					hscrollview.setVisibility(View.GONE);
					gridView.setVisibility(View.VISIBLE);
					// The 150-pixel bottom padding keeps the last grid row clear of the bottom of
					// the panel.
					gridView.setPadding(gridView.getPaddingLeft(), gridView.getPaddingTop(),gridView.getPaddingRight(), 150);				
				}
			}

			@Override
			public void onPanelAnchored(View panel) {
				hscrollview.setVisibility(View.VISIBLE);
				gridView.setVisibility(View.GONE);
			}	
		});
	}
	
	public void updateThumbnails(){
		// Rebuilds the strip from scratch: bookmarks are read again, one pdf_item is inflated per
		// position, and the grid is rebuilt at the end. A click goes to page x, the position
		// itself, which matches results only while results lists every page.
		thumbsList.removeAllViews();
		queryBookmark(FilePath,  m_doc.GetPageCount());
		for (int i = 0; i < nItems; i++) {
			RelativeLayout thumbnailContainer = (RelativeLayout) ((LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.pdf_item,	null);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,	LinearLayout.LayoutParams.WRAP_CONTENT, 0);
			final View item = thumbnailContainer.findViewById(R.id.item);
			ImageView favourite = (ImageView) thumbnailContainer.findViewById(R.id.imageView1);
			TextView textView = (TextView) thumbnailContainer.findViewById(R.id.textView1);
			textView.setText("" +(results.get(i)+1));
			ImageView imgThumbnail  = (ImageView) thumbnailContainer.findViewById(R.id.imgThumbnail);
			
			pdfThumbnail = new PDFThumbnail();
			// On Honeycomb and later each thumbnail renders in a background task; older versions
			// draw it on the main thread before going on.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				pdfThumbnail.PDFThumbnailTask(this,imgThumbnail,m_doc,results.get(i)); 
			else
				imgThumbnail.setImageBitmap(pdfThumbnail.getPDFThumbnail(this, m_doc, results.get(i)));
			
			
			// The bookmark marker is looked up by position i, not by results.get(i).
			if(bookmarkPages.get(i)!=null){
				favourite.setVisibility(View.VISIBLE);
			}else{
				favourite.setVisibility(View.GONE);
			}
			
			if(i==page) {
				item.setBackgroundColor(getResources().getColor(R.color.black));
			}
			
			final int x = i;
			item.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if(bookmarkPages.get(x)!=null){
						favButton.setBackgroundResource(R.drawable.fav_active);	
					}else{
						favButton.setBackgroundResource(R.drawable.fav_inactive);
					}
					m_reader.PDFGotoPage(x);
					page = x;
					item.setBackgroundColor(getResources().getColor(R.color.black));
					// The click handler rebuilds the whole strip, which removes the old highlight;
					// the view coloured just above is then thrown away.
					updateThumbnails();
				}
			});
			thumbsList.addView(thumbnailContainer, params);
		}
		updateGridView();
	}
	
	public void updateThumbnailsOfSearch(){
		// Same as updateThumbnails, except that position i stands for page results.get(i) in the
		// label, the bookmark marker and the click. With hits on pages 4 and 9, the second
		// thumbnail reads 10, renders page 9 and opens page 9, and page becomes 1.
		thumbsList.removeAllViews();
		queryBookmark(FilePath,  m_doc.GetPageCount());
		for (int i = 0; i < nItems; i++) {
			RelativeLayout thumbnailContainer = (RelativeLayout) ((LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.pdf_item,	null);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,	LinearLayout.LayoutParams.WRAP_CONTENT, 0);
			final View item = thumbnailContainer.findViewById(R.id.item);
			ImageView favourite = (ImageView) thumbnailContainer.findViewById(R.id.imageView1);
			TextView textView = (TextView) thumbnailContainer.findViewById(R.id.textView1);
			textView.setText("" + String.valueOf(results.get(i)+1));
			ImageView imgThumbnail  = (ImageView) thumbnailContainer.findViewById(R.id.imgThumbnail);
			
			PDFThumbnail pdfThumbnail = new PDFThumbnail();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				pdfThumbnail.PDFThumbnailTask(this,imgThumbnail,m_doc,results.get(i)); 
			else
				imgThumbnail.setImageBitmap(pdfThumbnail.getPDFThumbnail(this, m_doc, results.get(i)));
			
			
			if(bookmarkPages.get(results.get(i))!=null){
				favourite.setVisibility(View.VISIBLE);
			}else{
				favourite.setVisibility(View.GONE);
			}
			
			if(i==page) {
				item.setBackgroundColor(getResources().getColor(R.color.black));
			}
			
			final int x = i;
			item.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if(bookmarkPages.get(results.get(x))!=null){
						favButton.setBackgroundResource(R.drawable.fav_active);	
					}else{
						favButton.setBackgroundResource(R.drawable.fav_inactive);
					}
					m_reader.PDFGotoPage(results.get(x));
					page = x;
					item.setBackgroundColor(getResources().getColor(R.color.black));
					updateThumbnailsOfSearch();
				}
			});
			thumbsList.addView(thumbnailContainer, params);
		}
		updateGridView();
	}

	@Override
	protected void onDestroy() {
		// Closes the reader, the document and the shared database, and empties the lists,
		// including the static letters list shared with other instances.
		Log.e("OnDestroy", "XXXX is finishing? " + isFinishing());
		if (m_reader != null)
			m_reader.PDFClose();
		if (m_doc != null) m_doc.Close();
		
		results.removeAll(results);
		results.clear();
		letters.removeAll(letters);
		letters.clear();
		favoritePages.removeAll(favoritePages);
		favoritePages.clear();
		
		if(db!=null)db.Close();
		Global.RemoveTmp();
		super.onDestroy();
	}

    public void searchWord(View v) {
    	// New text starts a background search of all pages and empties the strip until its results
    	// arrive. Text equal to str_find calls PDFFind(1) on the running find and returns.
    	// Otherwise a new find is started and str_find recorded. The first "cat" starts both; a
    	// second "cat" only calls PDFFind(1) again. Empty text only logs.
    	Utils.hideKeyboard(PDFReaderActivity.this);
    	String searchText = searchField.getText().toString();
    	Log.i("Searching","Search word: "+ searchText);
		if(searchText!=null && searchText.length() > 0) {
			if ( searchText.compareTo(search_str) != 0) {
				search_str = searchText; 
				// results is passed in, but doInBackground ignores its argument and reads
				// search_str.
				new SearchStrPages(getApplicationContext(),true).execute(results);
				thumbsList.removeAllViews();
				
				
			}	
			
			if( searchText!=null && searchText.compareTo(str_find) == 0) {
				m_reader.PDFFind(1);
				Log.i("Searching","NPaginas: " + m_doc.GetPageCount() + " " + m_reader.getM_pageno());
				return;

			}
		}
		if( searchText!=null && searchText.length() > 0) {
			m_reader.PDFFindStart(searchText, false, false);
			m_reader.PDFFind(1);
			str_find = searchText;
		}
		Log.i("Searching","NPaginas: " + m_doc.GetPageCount() + " " + m_reader.getM_pageno());
	}
    
    

	public void updateGridView() {
	    // The adapter is built over nItems positions. A click opens the page named in the item's
	    // label minus one, not the position. The fav button, though, follows bookmarkPages at the
	    // position.
	    final GridAdapter adapter = new GridAdapter(getApplicationContext(), nItems, bookmarkPages,m_doc,m_reader);
	    gridView.setAdapter(adapter);
	    gridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView parent, View v, int position, long id) {
				if(bookmarkPages.get(position)!=null){
					favButton.setBackgroundResource(R.drawable.fav_active);	
				}else{
					favButton.setBackgroundResource(R.drawable.fav_inactive);
				}
				TextView pageLabel = (TextView) v.findViewById(R.id.textView1);
				m_reader.PDFGotoPage(Integer.parseInt(pageLabel.getText().toString())-1);
				// Removes the previous grid highlight, both on the view touched last and in the
				// adapter's own selection, before the new item is coloured black.
				if(oldView!=null){
					oldView.findViewById(R.id.item).setBackgroundColor(Color.WHITE);
					adapter.removeSelection();
				}
				v.findViewById(R.id.item).setBackgroundColor(Color.BLACK);
				oldView = v;
			}
		});
	}

	@Override
	public void OnPageModified(int pageno) {
	}

	@Override
	public void OnPageChanged(int pageno) {
		Log.i("pageChanges","onPageChanged: " +m_reader.GetPageNo());
		// Reads the reader's current page instead of the pageno argument, to keep the fav button
		// in step with the page shown.
		if(bookmarkPages.get(m_reader.GetPageNo())!=null){
			favButton.setBackgroundResource(R.drawable.fav_active);	
		}else{
			favButton.setBackgroundResource(R.drawable.fav_inactive);
		}
	}

	@Override
	public void OnAnnotClicked(PDFVPage vpage, Page.Annotation annot) {
		
	}

	@Override
	public void OnSelectEnd(String text) {
		
	}

	@Override
	public void OnOpenURI(String uri) {
		
	}

	@Override
	public void OnOpenMovie(String path) {
		
	}

	@Override
	public void OnOpenSound(int[] paras, String path) {
		
	}

	@Override
	public void OnOpenAttachment(String path) {
		
	}

	@Override
	public void OnOpen3D(String path) {
		
	}

	@Override
	public void onClick(View v) {
	}

	
	public void emptySearch(View v){
		// Clears only the text; results and the strip still show the last search.
		searchField.setText("");
		Utils.hideKeyboard(PDFReaderActivity.this);	
	}
	public void closeSearch(View v){
		// Puts results back to every page, 0 to letters.size()-1, and nItems to the page count,
		// then rebuilds the strip and brings the tab toolbar back. The view argument is not read,
		// so onBackPressed passes null.
		search = false;
		searchField.setText("");
		Utils.hideKeyboard(PDFReaderActivity.this);	
		
		nItems = m_doc.GetPageCount();
		results.removeAll(results);
		for (int i = 0; i < letters.size(); i++) {
			results.add(i);
		}
		updateThumbnails();
		
		favsLayout.setVisibility(View.VISIBLE);
		allLayout.setVisibility(View.VISIBLE);
		toolBarSliding.setVisibility(View.VISIBLE);
		searchBarSliding.setVisibility(View.GONE);
	}
	
	/*PDF CUSTOM LAYOUT*/
	
	private void findComponents(){
		// Each lookup needs the content view that createViewPDF sets; called earlier, findViewById
		// would return null.
		favButton = (ImageButton) findViewById(R.id.favBtn);
		closeButton = (ImageButton) findViewById(R.id.closeBtn);
		topBar = (RelativeLayout) findViewById(R.id.topBar);
		linearLayout = (LinearLayout) findViewById(R.id.linearLayout);
		sliding = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
		allselected = findViewById(R.id.allselected);
		favsselected = findViewById(R.id.favsselected);
		favsBtn = (ImageButton) findViewById(R.id.favsBtn);
		searchBtn = (ImageButton) findViewById(R.id.searchBtn);
		allPdfBtn = (ImageButton) findViewById(R.id.allPdfBtn);
		searchField = (EditText) findViewById(R.id.searchField);
		// Gives the keyboard a search key, which fires the editor listener set up in
		// createViewPDF.
		searchField.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		progressbarLoading = (ProgressBar) findViewById(R.id.progressbar_loading);
		pinch = (ImageView) findViewById(R.id.pinch);
		favsLayout = (LinearLayout) findViewById(R.id.favsLayout);
		allLayout = (LinearLayout) findViewById(R.id.allLayout);
		toolBarSliding = (RelativeLayout) findViewById(R.id.toolBarSliding);
		searchBarSliding = (RelativeLayout) findViewById(R.id.searchBarSliding);
		gridView = (GridView) findViewById(R.id.gridview);
		hscrollview = (HorizontalScrollView) findViewById(R.id.hozscrollView);
		thumbsList = (LinearLayout) findViewById(R.id.thumbsList);
		search2Btn = (ImageButton) findViewById(R.id.search2Btn);
	}
	
	public void clickFavs(View v){
		// Builds an item for every position but adds only the bookmarked ones to the strip.
		// Thumbnails always render in background tasks here, with no version check. A click opens
		// page x and runs clickFavs again to move the highlight.
		favsselected.setVisibility(View.VISIBLE);
		allselected.setVisibility(View.GONE);
		final ArrayList<Boolean> favts = new ArrayList<Boolean>();
		thumbsList.removeAllViews();
		for (int i = 0; i < nItems; i++) {

			RelativeLayout thumbnailContainer = (RelativeLayout) ((LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.pdf_item,	null);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,	LinearLayout.LayoutParams.WRAP_CONTENT, 0);
			final View item = thumbnailContainer.findViewById(R.id.item);
			ImageView favourite = (ImageView) thumbnailContainer.findViewById(R.id.imageView1);
			TextView textView = (TextView) thumbnailContainer.findViewById(R.id.textView1);
			textView.setText("" +(results.get(i)+1));
			ImageView imgThumbnail  = (ImageView) thumbnailContainer.findViewById(R.id.imgThumbnail);
			
			PDFThumbnail pdfThumbnail = new PDFThumbnail();
			pdfThumbnail.PDFThumbnailTask(this,imgThumbnail,m_doc,results.get(i));
			
			// The marker is only ever shown here, never hidden; an unbookmarked item is not added
			// to the strip anyway.
			if(bookmarkPages.get(i)!=null){
				favourite.setVisibility(View.VISIBLE);
			}
			if(i==page) {
				item.setBackgroundColor(getResources().getColor(R.color.black));
			}
			
			final int x = i;
			item.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if(bookmarkPages.get(x)!=null){
						favButton.setBackgroundResource(R.drawable.fav_active);	
					}else{
						favButton.setBackgroundResource(R.drawable.fav_inactive);
					}
					m_reader.PDFGotoPage(x);
					page = x;
					item.setBackgroundColor(getResources().getColor(R.color.black));
					clickFavs(v);
				}
			});
			
			// favts keeps one flag per position. With four pages bookmarked on 1 and 3 it reads
			// false,true,false,true, and the strip shows two thumbnails.
			if(bookmarkPages.get(i)!=null){
				thumbsList.addView(thumbnailContainer, params);
				favts.add(true);
			}else{
				favts.add(false);
			}
		}
		
		// The adapter size is favts.size(), which equals nItems; which entries are bookmarks is
		// told by the flags.
		final GridAdapterBookmark adapter = new GridAdapterBookmark(getApplicationContext(), favts.size(),favts,m_doc,m_reader);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView parent, View v, int position, long id) {
				if(bookmarkPages.get(position)!=null){
					favButton.setBackgroundResource(R.drawable.fav_active);	
				}else{
					favButton.setBackgroundResource(R.drawable.fav_inactive);
				}
				TextView pageLabel = (TextView) v.findViewById(R.id.textView1);
				m_reader.PDFGotoPage(Integer.parseInt(pageLabel.getText().toString())-1);
				
				// The adapter tracks and draws the selected item itself.
				adapter.selectItem(v,position);
				
			}
		});
		
	}
	
	public void clickAll(View v){
		favsselected.setVisibility(View.GONE);
		allselected.setVisibility(View.VISIBLE);
		updateThumbnails();
		
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Android calls this only for configuration changes the manifest declares as handled here;
		// for any others the activity is recreated.
		super.onConfigurationChanged(newConfig);

		 if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
		        Toast.makeText(this, "landscape", Toast.LENGTH_SHORT).show();
		    }else if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
		        Toast.makeText(this, "portrait", Toast.LENGTH_SHORT).show();
		    }
	}
	
	public void setFavourite(View v){
		// Toggles the bookmark on the reader's current page by checking bookmarkPages. On success,
		// updateThumbnails re-reads the database, so the map shows the change. On failure a toast
		// is shown and nothing else changes.
		if(bookmarkPages.get(m_reader.GetPageNo())!=null){
			// deleteBookmark unboxes the record index from bookmarkPages, so it is reached only
			// from this branch, where the page is known to be a key.
			if(deleteBookmark(m_reader.GetPageNo(), FilePath)){
					favButton.setBackgroundResource(R.drawable.fav_inactive);	
	    			favoritePages.set(m_reader.GetPageNo(), false);
	    			updateThumbnails();
					Log.i("Favourite", "Not Favourite this PDF");
				}else{
					Toast.makeText(getApplicationContext(), getString(R.string.pdflibrary_error_delete_bookmark),Toast.LENGTH_LONG).show();	
				}	
		}else{
    		if(saveBookmark(m_reader.GetPageNo(), FilePath)){
    				favButton.setBackgroundResource(R.drawable.fav_active);	
	    			favoritePages.set(m_reader.GetPageNo(), true);
	    			updateThumbnails();
    				Log.i("Favourite", "Favourite this PDF ");
				}else{
					Toast.makeText(getApplicationContext(), getString(R.string.pdflibrary_error_save_bookmark),Toast.LENGTH_LONG).show();	
				}
		}
	}
	
	public void closePdf(View v){
		// A downloaded copy is deleted before all offline data is cleared through FilesControl and
		// the activity finishes.
		Log.i("ClosePdf", "pdf closing...");
		if(isUrl && filesControl.getFile(fileName)!=null){
			File ficheiro = new File(filesControl.getFile(fileName).getAbsolutePath());
			if(ficheiro.exists()){
				filesControl.deleteFile(fileName);
			}
		}
		filesControl.deleteAllOfflineData();
		finish();
	}
	
	public void searchClick(View v){
		// Setting search keeps the search bar up when the panel collapses, and makes Back close
		// the search first.
		favsLayout.setVisibility(View.GONE);
		allLayout.setVisibility(View.GONE);
		search = true;
		toolBarSliding.setVisibility(View.GONE);
		searchBarSliding.setVisibility(View.VISIBLE);
	}

	public void clickContent(){
		Log.i("Esta","clickContent");
		// Toggles the top controls. The fav and close buttons change visibility only in
		// onAnimationEnd, so they stay visible while they slide; linearLayout switches at once.
		hidden=!hidden;
		Log.i("Click", "Click Content");
		Animation slideAnimation;
		if(hidden){
			slideAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_out_top);
			slideAnimation.setDuration(300);
			favButton.startAnimation(slideAnimation);
			slideAnimation.setAnimationListener(new AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					favButton.setVisibility(View.GONE);
				}
			});
			
			slideAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_out_top);
			slideAnimation.setDuration(300);
			closeButton.startAnimation(slideAnimation);
			slideAnimation.setAnimationListener(new AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					closeButton.setVisibility(View.GONE);
				}
			});
			

			linearLayout.setVisibility(View.GONE);

		}else{
			slideAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_in_top);
			slideAnimation.setDuration(300);
			favButton.startAnimation(slideAnimation);
			slideAnimation.setAnimationListener(new AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					favButton.setVisibility(View.VISIBLE);
				}
			});
						
			slideAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_in_top);
			slideAnimation.setDuration(300);
			closeButton.startAnimation(slideAnimation);
			slideAnimation.setAnimationListener(new AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					closeButton.setVisibility(View.VISIBLE);
				}
			});


			linearLayout.setVisibility(View.VISIBLE);
		}
	}

	/*END PDF CUSTOM LAYOUT*/
	
	@Override
	public void onBackPressed() {
		// The first Back leaves search mode. Otherwise it does the same file cleanup as closePdf
		// before the default Back handling.
		if(search)closeSearch(null);
		else{
			if(isUrl && filesControl.getFile(fileName)!=null){
				File ficheiro = new File(filesControl.getFile(fileName).getAbsolutePath());
				if(ficheiro.exists()){
					filesControl.deleteFile(fileName);
				}
			
			}
			filesControl.deleteAllOfflineData();
			super.onBackPressed();
		}
	}
	
	/*DATABASE*/
	public Boolean openDatabase(){
			// One bookmark file, bm.db in the app's files directory, holds the bookmarks of every
			// document, one recordset per FilePath. The result of OpenOrCreate is returned.
			if (db != null) db.Close();
			db = new BMDatabase();
			File db_file = getFilesDir();
			Log.i("pathDB", db_file.getAbsolutePath()+ "/bm.db");
		   boolean opened = db.OpenOrCreate(db_file.getAbsolutePath()+ "/bm.db");
		   return opened;
	}
	
	public boolean deleteBookmark(int PageNo, String FilePath){
		// Removes the record whose index queryBookmark stored for this page. bookmarkPages is not
		// updated here, so the caller rebuilds it.
		int recordset = db.RecOpen(FilePath);
		int cur=bookmarkPages.get(PageNo);
		boolean result = db.RecItemRemove(recordset, cur);
		db.RecClose(recordset);

		return result;
	}
	
	public boolean saveBookmark(int PageNo, String FilePath){
		// Appends a record named "bookmark" for the page; bookmarkPages learns of it only on the
		// next queryBookmark.
		int recordset = db.RecOpen(FilePath);
		boolean result = db.RecItemInsert(recordset, "bookmark", PageNo);
		db.RecClose(recordset);
		
		return result;
	}
	
	public void queryBookmark(String FilePath, int totalPages) {
		// Empties the map first and reads nothing if no database is open. With two records on one
		// page, the later record index wins.
		bookmarkPages.clear();
		if (db != null) {
			int recordset = db.RecOpen(FilePath);
			int count = db.RecGetCount(recordset);
			for( int cur = 0; cur < count; cur++) {
					String my_name=db.RecItemGetName(recordset, cur);
					int bm_pageno=db.RecItemGetPage(recordset, cur);
					Log.i("Query", "cur: " + cur + " count: " + count + " pageno: " + bm_pageno);
					bookmarkPages.put(bm_pageno,cur);
					
				}
			db.RecClose(recordset);
			
		}
	}
	/*END DATABASE*/

	@Override
	public void OnSingleTapped() {
		Log.i("OnSingleTapped",  "sim");
		// A single tap on the page shows or hides the top controls.
		clickContent();
		
	}

	public void alert(String reason){
		// Used for download errors; the OK button only closes the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		 builder.setMessage("Erro na abertura do PDf\n" +reason);
		 
		 builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
			 public void onClick(DialogInterface dialog, int id) {
			 }
		 });
		 builder.show();
	}
	
	private DownloadManager dm;
	private long enqueue;
	DownloadManager manager;
	Long download;
	BroadcastReceiver receiver;
	
	/**
	 * Finds every page holding search_str off the main thread. onPreExecute shows the spinner in
	 * place of the strip. onPostExecute makes the returned list the new results and rebuilds the
	 * search strip from it.
	 */
	private class SearchStrPages extends AsyncTask<ArrayList<Integer>, String, ArrayList<Integer>>
	{
		ProgressDialog dialog;
		Context context;
		Dialog loadingDialog;
		boolean showDialog,showError = false;
		private ArrayList<Integer> result;
		public SearchStrPages(Context context,boolean showDialog){
			this.context = context;
			this.loadingDialog = new Dialog(context);
			this.showDialog =showDialog;
		}
		
		@Override
		protected void onPreExecute() {
			progressbarLoading.setVisibility(View.VISIBLE);
			hscrollview.setVisibility(View.GONE);
			

		}
		
		@Override
		protected ArrayList<Integer> doInBackground(ArrayList<Integer>... params) {	
			result = m_reader.PDFAllFind(search_str);
			return result;
		}
		
		protected void onPostExecute(ArrayList<Integer> result) {
			super.onPostExecute(result);
			progressbarLoading.setVisibility(View.GONE);	
			hscrollview.setVisibility(View.VISIBLE);
			Log.i("ACABOU", "results: "+result.size());
	
			// The returned list itself becomes results, so closeSearch later refills this same
			// list.
			results = result;
			nItems = result.size();
			updateThumbnailsOfSearch();
			Log.i("Offset", "Offset=" + offset.getFloat());
			// The offset read in setFlowLayoutBar decides whether the grid replaces the strip for
			// the results.
			if (offset.getFloat()<=0.57f){
				hscrollview.setVisibility(View.GONE);
				gridView.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * On API 9 and later, checks whether the given downloads component resolves to an activity.
	 * Older versions and any exception give false.
	 */
	@SuppressLint("NewApi")
	public static boolean isDownloadManagerAvailable(Context context) {
	    try {
	        if (Build.VERSION.SDK_INT >= 9) {
	            Intent intent = new Intent(Intent.ACTION_MAIN);
	            intent.addCategory(Intent.CATEGORY_LAUNCHER);
	            intent.setClassName("com.android.providers.downloads.ui", "com.android.providers.downloads.ui.DownloadList");
	            List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent,
	                    PackageManager.MATCH_DEFAULT_ONLY);
	            return list.size() > 0;
	        }
	    } catch (Exception e) {
	        return false;
	    }
	    return false;
	}
	
	/**
	 * The result string is null on success and error text otherwise. onPostExecute shows the error
	 * with alert or, on success, opens the saved file through createViewPDF.
	 */
	private class DownloadTask extends AsyncTask<String, Integer, String> {
		
		private Context context;
		private String output;
		boolean cancelled = false;
		public DownloadTask(Context context) {
			this.context = context;
			Log.i("Passa","DownloadTask");
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			int orientation = context.getResources().getConfiguration().orientation;
			// Locks the screen to its current orientation so a rotation does not recreate the
			// activity mid-download; createViewPDF releases the lock.
			setRequestedOrientation(orientation == Configuration.ORIENTATION_LANDSCAPE ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : (orientation == Configuration.ORIENTATION_PORTRAIT ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED));
			mDialog.show();
			Log.i("Passa","onPreExecute");

		}

		@Override
		protected void onCancelled() {
			cancelled = true;
			super.onCancelled();
		}

		@Override
		protected String doInBackground(String... sUrl) {
			Log.i("Passa","doInBackground");
			InputStream input = null;
			OutputStream output = null;
			HttpURLConnection connection = null;

			// Offline data is cleared before each download, so only the new file is kept.
			filesControl.deleteAllOfflineData();
				try {
					Log.i("Passa","background 1try");
					URL url = new URL(sUrl[0]);
					Log.i("Passa","background 2try");
					connection = (HttpURLConnection) url.openConnection();
					// The five-second limit covers connecting only; reading the body has no
					// timeout set here.
					connection.setConnectTimeout(5000);
					connection.connect();
					// A cancel that arrives during connect stops the task before the response
					// status is read.
					if (isCancelled()) {
						return null;
					}
					Log.i("Passa","background 2try " + connection.getResponseCode());
					// Any status other than 200 becomes the error text, such as "Server returned
					// HTTP 404 Not Found".
					if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
						return "Server returned HTTP "
								+ connection.getResponseCode() + " "
								+ connection.getResponseMessage();
					}
					int fileLength = connection.getContentLength();

					Log.i("Passa","background 2try file length: "+fileLength);
					Log.i("Passa","filelength: "+fileLength + " space:"+filesControl.getFreeSpace());
					input = connection.getInputStream();
					filesControl.createAndSaveOnFile(input, fileName);
				} catch (final Exception e) {
					Log.i("Passa", "background erro: "+e.getMessage());
					// Every exception becomes the result string, which onPostExecute shows with
					// alert.
					return e.toString();
				} finally {
					try {
						if (output != null)
							output.close();
						if (input != null)
							input.close();
					} catch (IOException ignored) {
					}
					if (connection != null)
						connection.disconnect();
					Log.i("Passa", "background finally " );
				}
			// The output field is never set in the shown code, so reaching here returns null,
			// which onPostExecute treats as success.
			return this.output;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			Log.i("update", "loading: " + values[0]);
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(String result) {
			// dismiss can throw if the activity's window is already gone, so the error is logged
			// and the result is still handled.
			try {
			      if (mDialog != null) {
			    	  mDialog.dismiss();
			      }
			    }
			    catch(Exception e) {
			    	Log.e("", "mDialog");
			    }
			Log.i("Passa", "onPostExecute");
			

			if (result != null) {
				Log.i("Download","Download error: "+result);				
				alert(result);
			} else {
				createViewPDF();
			}
		}
	}

}
