/*
 * Shows a list of news items downloaded as JSON, or a no-news layout when the device has no
 * network. onCreateView inflates the layout and starts a ParseNewsJson task. Its doInBackground
 * fetches and parses the items into allNews, and its onPostExecute binds them to the ListView
 * through NewsAdapter and wires item clicks. A click forwards the item's url to the listener,
 * marks the item read in the map from NewsActivity, lowers the unread count kept in default shared
 * preferences and writes the map to a private file. registerListener must be called before the
 * list is shown, because the click handler and the landscape auto-select call _listener directly.
 */
package com.drabeza.android.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.drabeza.android.activity.NewsActivity;
import com.drabeza.android.adapter.NewsAdapter;
import com.drabeza.android.concursos.R;
import com.drabeza.android.data.News;
import com.drabeza.android.interfaces.INewsFragment;
import com.drabeza.android.utility.Utils;
import com.drabeza.android.widget.RobotoRegularTextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

public class NewsFragment extends Fragment implements INewsFragment {
	
	/**
	 * Becomes true only inside the parse loop, so an empty news array leaves it false and
	 * onPostExecute shows the connection error just as it does for a failed download.
	 */
	private boolean jsonNewsOk = false;
	/**
	 * Holds the "data" object as text; it is set to empty in onCreateView and to null at the start
	 * of each download.
	 */
	public String dataJson;
	/**
	 * Maps a news id to its read flag; it is fetched again from NewsActivity on every click.
	 */
	private HashMap<String, Boolean> newsState;
	/**
	 * Rebuilt by each download in reverse JSON order; list positions and adapter rows index into
	 * it.
	 */
	private ArrayList<News> allNews;
	private ListView newsListview;
	private View _view;
	private NewsAdapter newsAdapter;
	private RobotoRegularTextView emptyView;
	private NewsActivity _activity;

	public interface NewsFragmentListener {
		void newsSelected(String url);
	}

	/**
	 * Stays null until registerListener is called.
	 */
	private NewsFragmentListener _listener = null;
	
	@SuppressLint("NewApi")
	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The host must be a NewsActivity; its private directory is used when saving read state.
		_activity = (NewsActivity)getActivity();
		
		// Without network only the no-news layout is inflated, no task starts and the list fields
		// stay null.
		if (!(Utils.isNetworkAvailable(getActivity().getApplicationContext()))) {						
			_view = inflater.inflate(R.layout.layout_nonews_fragment, container, false);
		} else {
			_view = inflater.inflate(R.layout.layout_news_fragment, container, false);
			
			dataJson = "";

			newsListview = (ListView) _view.findViewById(R.id.newsList);
			emptyView = (RobotoRegularTextView)_view.findViewById(android.R.id.empty);
			
			ParseNewsJson parser = new ParseNewsJson(getActivity(), true, Utils.getNewsJsonUrl(getActivity()));
			
			// From API 12 up the task runs on the thread pool, so it doesn't wait behind other
			// AsyncTasks on the default serial executor.
			if (Build.VERSION.SDK_INT > 11) {
				parser.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
			}
			else {
				parser.execute(new Void[0]);
			}			
		}
		
		return _view;
	}
	
	/**
	 * Downloads the news JSON from url on a worker thread, then fills the enclosing fragment's
	 * list on the UI thread; it writes the fragment's fields dataJson, allNews and jsonNewsOk
	 * directly.
	 */
	public class ParseNewsJson extends AsyncTask<Void, Void, Void> {

		/**
		 * Built in the constructor and shown only when showDialog is set; cancelling it cancels
		 * the task.
		 */
		private Dialog loadingDialog;
		String result;
		boolean showError = false;
		boolean showDialog;
		String url;
		Context context;

		public ParseNewsJson(Context ctx, boolean showDialog, String url) {
			context = ctx;
			loadingDialog = new Dialog(context);
			this.showDialog = showDialog;
			this.url = url;
		}

		@Override
		protected void onPreExecute() {
			Log.e("NewsFragment", "parse news onPreExecute");
			if(showDialog){
				loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				loadingDialog.setContentView(com.drabeza.pdflibrary.R.layout.layout_load);
				loadingDialog.setOnCancelListener(new Dialog.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						// Passing true interrupts the worker thread if the download is still
						// running.
						ParseNewsJson.this.cancel(true);
					}
				});
				// Full width and wrapped height on a transparent background, so only layout_load's
				// own drawing is visible.
				loadingDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
				loadingDialog.show();			
			}
			if(showError){
				Toast.makeText(context, context.getString(R.string.errorConnectingToServer), Toast.LENGTH_LONG).show();
			}
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			if (isCancelled()) cancel(true);
			Log.e("NewsFragment", "parsenews doInBackground");
			dataJson = null;
			URL u = null;
			try {
				u = new URL(url);
			} catch (MalformedURLException e1) {
				e1.printStackTrace();
			}
			HttpURLConnection connection = null;

			try {
				connection = (HttpURLConnection) u.openConnection();
			} catch (IOException e2) {
				e2.printStackTrace();
			}

			try {
				connection.setRequestMethod("GET");
			} catch (ProtocolException e1) {
				e1.printStackTrace();
			}

			try {
				connection.connect();
				connection.getContentLength();

			} catch (IOException e1) {
				e1.printStackTrace();
			}

			// Lines are joined without separators, which JSON parsing ignores as whitespace.
			try {
				InputStream in = connection.getInputStream();
				InputStreamReader isReader = new InputStreamReader(in);
				BufferedReader br = new BufferedReader(isReader);

				StringBuilder total = new StringBuilder();
				for (String line;(line = br.readLine()) != null;) {
					total.append(line);
				}
				br.close();

				String bufferString = new String(total.toString());
				JsonParser parser = new JsonParser();
				// Expected shape: {"data": {"news": [{"title", "url", "id", "publishDate"},
				// ...]}}. The data object is serialized back to text in dataJson and parsed a
				// second time.
				JsonObject obj = parser.parse(bufferString).getAsJsonObject();
				dataJson = obj.get("data").getAsJsonObject().toString();

				JsonParser parserNews = new JsonParser();
				JsonObject data = parserNews.parse(dataJson).getAsJsonObject();

				JsonArray newsArray = data.get("news").getAsJsonArray();
				allNews = new ArrayList<News>();

				News news;

				// Each item sets jsonNewsOk, so a single parsed element is enough for
				// onPostExecute to bind the list.
				for(int i = 0; i < newsArray.size(); i++) {
					jsonNewsOk = true;
					news = new News();

					// Title and url are read as plain strings. For id and date, toString() keeps
					// the quotes of a JSON string, so replace strips them. A numeric id 42
					// becomes "42".
					news.setTitle(newsArray.get(i).getAsJsonObject().get("title").getAsString());
					news.setUrl(newsArray.get(i).getAsJsonObject().get("url").getAsString());
					news.setId(newsArray.get(i).getAsJsonObject().get("id").toString().replace("\"", ""));
					news.setPublishDate(newsArray.get(i).getAsJsonObject().get("publishDate").toString().replace("\"", ""));
					// Inserting at index 0 reverses the order: a JSON array [a, b, c] gives
					// allNews [c, b, a].
					allNews.add(0, news);
				}

			} catch (FileNotFoundException fe) {
				fe.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			} catch (Exception e1) {
				e1.printStackTrace();
			} finally {
				// Runs whether parsing succeeded or not, releasing the connection.
				if (connection != null) {
					connection.disconnect();
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// With showDialog set, a dialog that is no longer showing is taken as cancelled by the
			// user, so nothing is bound.
			if(showDialog && !loadingDialog.isShowing()){
				System.out.println("cancelou o parsing");
			} else{
				if(showDialog && loadingDialog.isShowing())
					loadingDialog.dismiss();
				
				// The error dialog can't be dismissed by back or outside touch; its OK button only
				// closes it.
				if(!jsonNewsOk){
					AlertDialog dialog = new AlertDialog.Builder(context)
					.setMessage(context.getString(R.string.errorConnectingToServer))
					.setPositiveButton(context.getString(R.string.ok),
							new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {

						}
					}).create();
					dialog.setCancelable(false);
					dialog.show();	
				}else{

					newsAdapter = new NewsAdapter(context, allNews);

					newsListview.setAdapter(newsAdapter);
					newsListview.setEmptyView(emptyView);	

					newsListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {								
								if(Utils.isNetworkAvailable(getActivity())){
									_listener.newsSelected(allNews.get(position).getUrl());

									// After marking the row, the list is moved one pixel down and
									// back, a net of zero, which makes it redraw its rows.
									newsAdapter.selectItem(view, position);
									newsListview.scrollBy(0, 1);
									newsListview.scrollBy(0, -1);

									//READ NEWS
									newsState = NewsActivity.getNewsState();

									// An empty state map skips both the read update and the file
									// write.
									if (!newsState.isEmpty()) {
										// Only an item still unread is flipped to read and lowers
										// the counter.
										if (!newsState.get(allNews.get(position).getId())) {
											//precisa atualizar no layout
											//&& salvar no arquivo estado da noticia clicada
											newsState.put(allNews.get(position).getId(), true);
											String currentUnreadNews = PreferenceManager.getDefaultSharedPreferences(context).getString("NewsCount", "0"); 

											int intUnreadNews = Integer.parseInt(currentUnreadNews);

											// The counter is stored as a string and never goes
											// below zero: "3" becomes 2 and is saved as "2".
											if (intUnreadNews != 0) {
												intUnreadNews--;
												PreferenceManager.getDefaultSharedPreferences(context).edit().putString("NewsCount", "" + intUnreadNews).commit();
												System.out.println("com tinha "+currentUnreadNews+" e leu "+allNews.get(position).getId()+" passou a ter "+intUnreadNews);
											}
										}

										// The whole map is serialized to "newsState" in the app's
										// private "data" directory on each click, even for an item
										// already read.
										File file = new File(_activity.getDir("data", Context.MODE_PRIVATE), "newsState");

										try {
											ObjectOutputStream outputStream = new ObjectOutputStream(
													new FileOutputStream(file));
											outputStream.writeObject(newsState);
											outputStream.flush();
											outputStream.close();
										} catch (FileNotFoundException e) {
											e.printStackTrace();
										} catch (IOException e) {
											e.printStackTrace();
										}

									}

									// Refreshes the rows so read state and selection show.
									newsAdapter.notifyDataSetChanged();

								} else {							
									AlertDialog noNetworkDialog = new AlertDialog.Builder(getActivity())
									.setMessage(getString(R.string.networkNews))
									.setPositiveButton(getString(R.string.ok),
											new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,
												int whichButton) {

										}
									}).create();
									noNetworkDialog.setCancelable(false);
									noNetworkDialog.show();
									
									// The message view only exists once the dialog is shown, so
									// centering has to come after show().
									TextView messageView = (TextView)noNetworkDialog.findViewById(android.R.id.message);
									messageView.setGravity(Gravity.CENTER);
								}
						}
					});
					// In landscape the first row, the last item in the JSON, is sent to the
					// listener at once, so the detail side opens with content.
					if(allNews.size() >=1 && NewsFragment.this.getResources().getBoolean(R.bool.landscape)){
						_listener.newsSelected(allNews.get(0).getUrl());
					}
				}	
				cancel(true);
			}

		}

	}

	/**
	 * Sets the callback used for item clicks and the landscape auto-select.
	 */
	@Override
	public void registerListener(NewsFragmentListener listener) {
		_listener = listener;
	}				
}
