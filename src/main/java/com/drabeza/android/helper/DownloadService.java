/*
 * Runs file downloads as a started service. onHandleIntent starts, pauses or stops DownloadTask
 * instances, which are registered in the shared DownloadManager under their resource id and run on
 * CustomAsyncTask's thread pool. A task streams the HTTP body into a file from FilesControl,
 * resumes a partial file with a Range header, and reports to the ResultReceiver given in the
 * intent. When its result arrives, each task removes itself from the manager and stops the service
 * once no tasks remain.
 */
package com.drabeza.android.helper;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.ResultReceiver;
import android.util.Log;
import android.widget.Toast;

import com.drabeza.android.concursos.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class DownloadService extends Service{
	
	private static final String TAG = "system.out.DownloadService";

    private final IBinder mBinder = new LocalBinder();
    
	public static final String ACTION_START_DOWNLOAD = "action_start_download";
	public static final String ACTION_STOP_DOWNLOAD = "action_stop_download";
	public static final String ACTION_PAUSE_DOWNLOAD = "action_pause_download";
	
	private DownloadManager downloadMan;
	private FilesControl filesController;

    /**
     * These are the result codes sent to each ResultReceiver; receivers tell events apart by them.
     */
    public static final int PROGRESS_START = 8344;
    public static final int PROGRESS_UPDATE = 8345;
    public static final int PROGRESS_FINISHED = 8346;
    public static final int PROGRESS_PAUSED = 8347;
    public static final int PROGRESS_RESUME = 8348;
    public static final int PROGRESS_CANCELED = 8349;
	
	private Handler handler;

    private int counter = 0;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        onHandleIntent(intent);
        // START_REDELIVER_INTENT makes Android restart the service and pass the last intent again
        // if the process is killed before the service stops.
        return START_REDELIVER_INTENT;
    }


    /**
     * Runs on the thread that delivered the start command, so it only dispatches and leaves the
     * network work to the tasks; the intent must carry a non-null action.
     */
    protected void onHandleIntent(final Intent intent) {
        final String urlToDownload = intent.getStringExtra("url");
        final String pdfUrlToDownload = intent.getStringExtra("urlPDF");
        final ResultReceiver receiver = intent.getParcelableExtra("receiver");
        final ResultReceiver pdfReceiver = intent.getParcelableExtra("pdfReceiver");
        final String resourceId = intent.getStringExtra("resourceId");
        final String pdfId = intent.getStringExtra("pdfId");
        String action = intent.getAction();

        if(action.equalsIgnoreCase(ACTION_START_DOWNLOAD)){
            // With a pdfId, a second download for the PDF runs beside the main resource and
            // reports to pdfReceiver.
            if(pdfId != null){
                if(!downloadMan.isTaskRunning(pdfId)){
                    DownloadTask task = new DownloadTask(pdfReceiver);
                    downloadMan.addTask(pdfId, task);
                    task.executeOnExecutor(CustomAsyncTask.THREAD_POOL_EXECUTOR, pdfUrlToDownload, pdfId);
                }
            }

            // A start for an id whose task is still running is only logged, so repeated start
            // intents never open two transfers for the same file.
            if(!downloadMan.isTaskRunning(resourceId)){
                DownloadTask task = new DownloadTask(receiver);
                downloadMan.addTask(resourceId, task);
                task.executeOnExecutor(CustomAsyncTask.THREAD_POOL_EXECUTOR, urlToDownload, resourceId);
            }else{
                Log.i("system.out", "task existente a correr com resource: "+resourceId);
            }
        }
        else if(action.equalsIgnoreCase(ACTION_PAUSE_DOWNLOAD)){
            DownloadTask task;
            if(pdfId != null){
                // Pause cancels the task at once. Shutting down an existing connection breaks the
                // blocking read, and setPaused makes onCancelled keep the partial file and report
                // PROGRESS_PAUSED.
                if(downloadMan.isTaskRunning(pdfId)){
                    task = downloadMan.removeTask(pdfId);
                    if(task != null){
                        HttpClient conn = task.getConnection();
                        task.setPaused(true);
                        task.cancel(true);
                        if(conn != null){
                            conn.getConnectionManager().shutdown();
                            Bundle resultData = new Bundle();
                            pdfReceiver.send(PROGRESS_PAUSED, resultData);
                        }
                    }
                }
            }

                // When both ids are equal, the PDF branch has already handled that task. Here
                // there is no running check, so any registered task for the id is cancelled, and
                // PROGRESS_PAUSED is sent only when the task already holds a connection, meaning
                // doInBackground has begun.
                if(!resourceId.equals(pdfId)){
                    task = downloadMan.removeTask(resourceId);
                    if(task != null){
                        HttpClient conn = task.getConnection();
                        task.setPaused(true);
                        task.cancel(true);
                        if(conn != null){
                            conn.getConnectionManager().shutdown();
                            Bundle resultData = new Bundle();
                            receiver.send(PROGRESS_PAUSED, resultData);
                        }
                    }
                }
            }
        else if(action.equalsIgnoreCase(ACTION_STOP_DOWNLOAD)){
            System.out.println("recebeu parar download");
            DownloadTask task = downloadMan.removeTask(resourceId);
            if(task != null){
                HttpClient conn = task.getConnection();
                // setPaused is not called, so onCancelled takes the delete path, removing the
                // partial file and sending PROGRESS_CANCELED.
                task.cancel(true);
                if(conn != null){
                    // The toast goes through the handler made in onCreate, so it shows on that
                    // thread's looper.
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(), getString(R.string.downloadCanceled), Toast.LENGTH_SHORT).show();
                        }
                    });
                    conn.getConnectionManager().shutdown();
                    Bundle resultData = new Bundle();
                    receiver.send(PROGRESS_CANCELED, resultData);
                }
            }
        }
    }	

	@Override
	public void onCreate() {
		super.onCreate();
		Log.i(TAG, "Download Service created.");
		// The manager is a process-wide singleton, so registered tasks persist between start
		// commands.
		downloadMan = DownloadManager.getInstance();
		filesController = new FilesControl(getApplicationContext(), FilesControl.Mode.INTERNAL, FilesControl.DataCacheDir.OFFLINE_TEMP_FILES);
		handler = new Handler();
		
		// load the CustomAsyncTask class early
		try{
			Class.forName("com.drabeza.android.helper.CustomAsyncTask");
		}catch (ClassNotFoundException e) {
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i(TAG, "Download Service stopped/destroyed.");
		// Clears the static map; tasks still executing are not cancelled here.
		DownloadManager.clearTasks();
	}

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    public class LocalBinder extends Binder {
        /**
         * Usable only by callers in the same process, since it returns the service object itself.
         */
        DownloadService getService() {
            return DownloadService.this;
        }
    }

	public class DownloadTask extends CustomAsyncTask<String, Integer, Boolean>{
		
		/**
		 * Last percentage sent, used to drop repeated updates.
		 */
		private int progress;
		private String resourceId;
		/**
		 * One bundle is reused for start, progress and cancel reports, so keys set earlier stay in
		 * later sends unless overwritten.
		 */
		private Bundle resultData;
		private ResultReceiver receiver;
		private HttpClient connection = null;
		private boolean isPaused = false;

		
		public DownloadTask(){

		}
		
		public DownloadTask(ResultReceiver receiver){
			this.receiver = receiver;
		}
		
		public void setPaused(boolean isPaused) {
			this.isPaused = isPaused;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Resets the pause flag on each run so a reused task starts as a normal download.
			isPaused = false;
			resultData = new Bundle();
            progress = 0;
            resultData.putBoolean("start", true);
            resultData.putBoolean("pause", true);
            // receiver must be set before execution; the no-argument constructor leaves it null.
            receiver.send(PROGRESS_START, resultData);
		}
		
		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			// Example: with 1024-byte reads of a 1,048,576-byte file the percentage changes about
			// every ten reads, and only those changes reach the receiver.
			if(progress != values[0]){
				resultData.putString("resourceId", resourceId);
				resultData.putInt("progress", values[0]);
				receiver.send(PROGRESS_UPDATE, resultData);
				progress = values[0];
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			// The paused path keeps the partial file so the next start can resume it with a Range
			// header; the cancel path deletes it.
			if(!isPaused){
                if(resourceId != null){
                    filesController.deleteFile(resourceId);
                }
                resultData.putBoolean("start", false);
                resultData.putBoolean("pause", false);
				receiver.send(PROGRESS_CANCELED, resultData);
			}else{
                resultData.putBoolean("start", false);
                resultData.putBoolean("pause", false);
				receiver.send(PROGRESS_PAUSED, resultData);
			}
		}

		@SuppressLint("NewApi")
		@Override
		protected Boolean doInBackground(String... params) {
			String urlToDownload = params[0];
			this.resourceId = params[1];
			long downloaded = 0;
			connection = new DefaultHttpClient();
			HttpGet httpget = new HttpGet(urlToDownload);

			try {
				// Sets a process-wide system property before the request is sent.
				System.setProperty("http.keepAlive", "false");

				// verificar se existe ficheiro temporario
				File halfFile = filesController.getFile(resourceId);
				// Example: a 400-byte partial file sends "Range: bytes=400-" and starts downloaded
				// at 400.
				if(halfFile != null){
					downloaded = (int)halfFile.length();
					httpget.addHeader("Range", "bytes="+halfFile.length()+"-");
				}

				HttpResponse response = connection.execute(httpget);
				// A 200 reply means the server ignored the range and is sending the whole file, so
				// counting restarts at 0 and a new empty file is written from the start.
				if(downloaded > 0 && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
					downloaded = 0;
				}
				// For a 206 reply this is only the remaining bytes; it is -1 when the server gives
				// no length.
				int fileLength = (int) response.getEntity().getContentLength();

				//verificar espaço
				if(!filesController.hasAvailableSpace(fileLength) ){
					handler.post(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(getApplicationContext(), getString(R.string.downloadFailureNoSpaceAvailable), Toast.LENGTH_LONG).show();
						}
					});
					return false;
				}else{
					
					InputStream inputStream = response.getEntity().getContent();
					OutputStream output = null;

					// Example: 400 bytes on disk plus a 600-byte remainder gives a total of 1000;
					// after 100 more bytes progress is 500 * 100 / 1000 = 50.
					final long total = fileLength + downloaded;
				
					if(downloaded == 0){
						// nao tem temporario, cria ficheiro novo
						File newFile = filesController.createNewEmptyFileOnDir(resourceId);
						
						if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO){
							// Makes the file readable by every user, not only this app; before
							// Gingerbread the chmod command is used instead.
							newFile.setReadable(true, false);
						}else{
							try {
								Runtime.getRuntime().exec("chmod 777 " + newFile.getAbsolutePath());
							} catch (IOException e) {
								e.printStackTrace();
							}
						}

						//cria OutputStream para esse ficheiro
						output = new FileOutputStream(newFile);
					}else{
						//existe ficheiro para continuar download
						output = new FileOutputStream(halfFile, true);
					}

					int count = -1;
					BufferedOutputStream bout = new BufferedOutputStream(output, 1024);
					byte data[] = new byte[1024];
					try {
					while ((count = inputStream.read(data)) != -1) {
						// Cancellation is checked after each read, so a pause or stop ends the
						// loop at the next chunk, or earlier when the shut-down connection makes
						// the read fail.
						if (isCancelled()){
							break;
						}
						
						bout.write(data, 0, count);
						downloaded += count;
						// Skips progress when the length is unknown, which also keeps the division
						// away from a non-positive total.
						if (fileLength >= 0 && total > 0){
							publishProgress((int) (downloaded * 100 / total));
						}
					}
					} finally {
					// Closing in finally writes the buffered bytes of a cancelled or failed
					// transfer to disk, and a later resume appends to those bytes.
					bout.close();
					output.flush();
					output.close();
					inputStream.close();
					}

					return true;
				}

			} catch (ConnectException ce) {
				Log.e(TAG, "Connect Exception in service: " + ce.getMessage());
			}
			catch (IOException ioE) {
				Log.e(TAG, "IOException in service: url null? " +resourceId + " URL:"+urlToDownload);
				ioE.printStackTrace();
			} catch (Exception e) {
				Log.e(TAG, "Exception in service: ");
				e.printStackTrace();
			} finally {
				if (connection != null) {
					connection.getConnectionManager().shutdown();
				}
			}

			// Every caught exception ends here with false.
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			
			if(result){
				// moveFile hands the completed file to FilesControl by resource id.
				filesController.moveFile(resourceId);
                Bundle resultData = new Bundle();
                resultData.putBoolean("start", false);
                resultData.putString("resourceId", resourceId);
                receiver.send(PROGRESS_FINISHED, resultData);
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						System.out.println(resourceId + " download was finished. "+ downloadMan.size() + " to go");
					}
				});
			}else{
                // A false result, from lack of space or an exception, is reported as paused rather
                // than failed, and the partial file stays for a Range resume.
                Bundle resultData = new Bundle();
                resultData.putBoolean("start", false);
                resultData.putBoolean("pause", false);
                resultData.putString("resourceId", resourceId);
                receiver.send(PROGRESS_PAUSED, resultData);
			}
			// Removing the task before the isEmpty check means the last task to finish stops the
			// service.
			downloadMan.removeTask(resourceId);
			//"condicao" para terminar servico
			if(downloadMan.isEmpty()){
				DownloadService.this.stopSelf();
			}
		}
		
		public HttpClient getConnection(){
			return connection;
		}
		
		public ResultReceiver getReceiver() {
			return receiver;
		}

		/**
		 * Later callbacks of this task go to the new receiver.
		 */
		public void setTaskReceiver(DrabezaResultReceiver taskReceiver) {
			this.receiver = taskReceiver;
		}
	}
}
