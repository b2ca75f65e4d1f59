/*
 * Downloads one publication archive passed in the launching intent, unpacks it into the app's
 * private pubs folder and installs its SQLite database, then reports the outcome to the caller
 * through result codes. onCreate reads the Pubblication and its title, and RequestData picks the
 * first task. RequestDataTask streams the file into pubs/temp and, on success, chains an
 * UnzipFilesTask, which extracts the archive, moves the database and finishes the activity. Both
 * tasks share myCar, version, canDownload and the progress views. The cancel popup only clears
 * canDownload, which the download loop polls between chunks; nothing stops an unzip once it has
 * begun.
 */
package com.lorriza.apph;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorriza.apph.entities.Car;
import com.lorriza.apph.entities.Cars;
import com.lorriza.apph.entities.Code;
import com.lorriza.apph.entities.Pubblication;
import com.lorriza.apph.entities.Utils;
import com.lorriza.apph.entities.ZipClassListener;
import com.lorriza.apph.entities.ZipFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadActivity extends Activity {
	private ImageButton btnBack;
	private Button btnCancel;
	private ImageButton btnHome;
	private ProgressBar pbDownload;
	private TextView txtSubTitle;
	/**
	 * Publication received as the "ITEM" extra; its Code and Filename drive every path below, and
	 * its install-state methods record each stage.
	 */
	private Pubblication pubItem;
	private TextView txtProgress;
	/**
	 * Selected car, loaded by whichever task runs first; its update-docs flag is set to "1" when a
	 * download begins and cleared to "" in every final onPostExecute.
	 */
	protected Car myCar;
	/**
	 * Derived from the filename when the download starts, and stored on the publication only once
	 * unzipping begins.
	 */
	protected String version;
	/**
	 * Polled by the download loop before each chunk is written; once false, the loop breaks and
	 * onPostExecute takes the cancelled branch.
	 */
	protected boolean canDownload;
	protected Context mobj_THIS;
	/**
	 * Confirmation window for cancelling; the two confirm listeners dismiss it, so they rely on
	 * ConfirmCancel having created it.
	 */
	protected PopupWindow popUp;
	
	protected View.OnClickListener myBackListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			DownloadActivity.this.setResult(RESULT_CANCELED);
			DownloadActivity.this.finish();
		}
	};

	protected View.OnClickListener myHomeListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// RESULT_FIRST_USER is the home code here; HistoryActivity, for example, finishes with
			// the same code when it receives it.
			DownloadActivity.this.setResult(RESULT_FIRST_USER);
			DownloadActivity.this.finish();
		}
	};

	protected View.OnClickListener myCancelListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ConfirmCancel(mobj_THIS.getString(R.string.MSG_DOWNLOAD_CANCEL));
		}
	};

	protected View.OnClickListener myCloseConfirm = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			popUp.dismiss();
		}
	};

	protected View.OnClickListener myDoConfirm = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Confirming does not stop the task directly: it only clears the flag, and the running
			// download sees this when its next chunk arrives.
			Utils.ButtonClicked(v, mobj_THIS);
			canDownload = false;
			popUp.dismiss();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().getAttributes().windowAnimations = R.style.Shift;
		setContentView(R.layout.activity_download);

		btnBack = (ImageButton) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(myBackListener);

		btnHome = (ImageButton) findViewById(R.id.btnHome);
		btnHome.setOnClickListener(myHomeListener);

		btnCancel = (Button) findViewById(R.id.btnAbortInsert);
		btnCancel.setOnClickListener(myCancelListener);

		pbDownload = (ProgressBar) findViewById(R.id.pbDownload);
		txtSubTitle = (TextView) findViewById(R.id.txtDownload);

		mobj_THIS = this;
		canDownload = true;
		
		// Disabled after the listeners are attached, because registering an OnClickListener makes
		// a view clickable again; during the work only the cancel button stays active.
		btnHome.setClickable(false);
		btnBack.setClickable(false);
		btnHome.setAlpha(50);
		btnBack.setAlpha(50);

        String pubTitle = "";
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
            // ITEM is a precondition, because RequestData dereferences pubItem straight away.
            pubItem = (Pubblication) extras.getSerializable("ITEM");
            pubTitle = extras.getString("TITLE");
		}
		
		TextView txtTitle = (TextView) findViewById(R.id.txtPub);
		txtTitle.setText(pubTitle);
					
		txtProgress = (TextView) findViewById(R.id.txtProgress);
		ImageView imgDL=(ImageView) findViewById(R.id.imgDownload);
		imgDL.setAlpha(50);

		// When the app was not started normally, the activity closes at once with the home code
		// instead of downloading.
		if (Utils.IsAppStarted()){
			Utils.DownloadStart();
			RequestData();
		}
		else{
			setResult(RESULT_FIRST_USER);
			finish();
		}
	}

	protected void ConfirmCancel(String message) {
		LayoutInflater layoutInflater = (LayoutInflater) mobj_THIS.getSystemService(LAYOUT_INFLATER_SERVICE);
		View popupView = layoutInflater.inflate(R.layout.popup_confirm, null, true);

		DisplayMetrics dm = new DisplayMetrics();
		((DownloadActivity) mobj_THIS).getWindowManager().getDefaultDisplay().getMetrics(dm);

		// Sized to the whole display and focusable, so the dimmed backdrop covers the screen and
		// takes input from the activity until a button is pressed.
		popUp = new PopupWindow(popupView, dm.widthPixels, dm.heightPixels, true);
		popUp.setBackgroundDrawable(new BitmapDrawable());
		popUp.setOutsideTouchable(false);

		Button btnClose = (Button) popupView.findViewById(R.id.btnNo);
		btnClose.setOnClickListener(myCloseConfirm);

		Button btnProceed = (Button) popupView.findViewById(R.id.btnYes);
		btnProceed.setOnClickListener(myDoConfirm);

		FrameLayout back = (FrameLayout) popupView.findViewById(R.id.back);
		// An alpha of 95 out of 255 lets the activity show through the backdrop.
		back.getBackground().setAlpha(95);

		TextView txtTitle = (TextView) popupView.findViewById(R.id.txtTitle);
		txtTitle.setText(message);
		
		((DownloadActivity) mobj_THIS).findViewById(R.id.linearLayout1).post(new Runnable() {
			public void run() {
				popUp.showAtLocation((View) ((DownloadActivity) mobj_THIS).findViewById(R.id.linearLayout1), Gravity.CENTER, 0, 0);
			}
		});
	}

	private void RequestData() {
		// A leftover temp archive means an earlier attempt got this far. Status 0 downloads it
		// again over the old file, status 2 skips straight to unzipping, and any other status
		// starts no task. Without a temp file, a fresh download always starts.
		File tmpFile = new File("/data/data/com.lorriza.apph/pubs/temp/" + pubItem.Filename);
		if(tmpFile.exists())
			switch (pubItem.InstallStatus){
				case 0:
					RequestDataTask downloadTask = new RequestDataTask();
					downloadTask.execute(pubItem.Code, pubItem.Filename);
					break;
				case 2:
					UnzipFilesTask unzipTask = new UnzipFilesTask();
					unzipTask.execute(pubItem.Code, pubItem.Filename);
					break;
			}
		else{
			RequestDataTask downloadTask = new RequestDataTask();
			downloadTask.execute(pubItem.Code, pubItem.Filename);
		}	
	}

	protected class UnzipFilesTask extends AsyncTask<String, Integer, Integer> {
		private String filename;
		private String code;
		
		@Override
		protected Integer doInBackground(String... params) {
			// params are (code, filename), the order in which both RequestData and RequestDataTask
			// pass them.
			filename = params[1];
			
			code=params[0];
			// Unzip can start without a prior download, so the car may not be loaded yet
			if (myCar == null)
				myCar = Cars.GetSelectedCar(getApplicationContext());
			// Drops the last four characters, so "abc.zip" gives the folder pubs/abc.
			File pubDir = new File("/data/data/com.lorriza.apph/pubs//" + filename.substring(0, filename.length() - 4));
			if (!pubDir.exists())
				pubDir.mkdirs();
			// ZipFactory reports progress through the listener; publishProgress hands it to the UI
			// thread, where onProgressUpdate moves the bar.
			ZipFactory zipF = new ZipFactory("/data/data/com.lorriza.apph/pubs/temp/" + filename, "/data/data/com.lorriza.apph/pubs/");
			zipF.addEventListener(new ZipClassListener() {
				@Override
				public void OnProgress(int value) {
					publishProgress(value);
				}
			});
			zipF.unzip();
			
			// The archive is deleted whether or not the database copy below succeeds.
			File tempFile = new File("/data/data/com.lorriza.apph/pubs/temp/" + filename);
			tempFile.delete();
						
			// nameParts[0] is the text before the first dot, which matches the folder above for
			// names with one dot such as abc.zip.
			String[] nameParts = filename.split("\\.");
			File dbFile = new File("/data/data/com.lorriza.apph/pubs/" + nameParts[0] + "/" + "imas_" + code + ".sqlite");
							
			// Copies the extracted database into the app's databases folder as imas_<code>.sqlite;
			// try-with-resources closes both streams even when the copy throws.
			try (InputStream in = new FileInputStream(dbFile);
				 OutputStream out = new FileOutputStream("/data/data/com.lorriza.apph/databases//imas_" + code + ".sqlite")) {
				Utils.copyFile(in, out);
				out.flush();
				
			} catch (Exception e) {
				Log.e("Error", e.toString());
				// On failure the publication is marked as downloaded, and -1 sends onPostExecute
				// down its failure branch.
				pubItem.InstallDownloaded(mobj_THIS, myCar.getID());
				return -1;
			}
			
			// Reached only after a successful copy, so the extracted database is removed only once
			// the installed copy exists.
			dbFile.delete();

			return 0;
		}

		protected void onProgressUpdate(Integer... values) {
			pbDownload.setProgress(values[0]);
		}

		protected void onPostExecute(Integer result) {
			// Clears the flag set when the download began, on both outcomes.
			myCar.setUpdateDocs("");
			// A result of 0 means installed and reports RESULT_OK with the publication Type as
			// CODE; any other result reports RESULT_FIRST_USER with the same extra.
			if (result == 0) {
				pubItem.InstallCompleted(mobj_THIS, myCar.getID());

				Intent resultIntent = new Intent();
				resultIntent.putExtra("CODE", pubItem.Type);
				setResult(RESULT_OK, resultIntent);

				DownloadActivity.this.finish();
			} else {
				pubItem.InstallStarted(mobj_THIS, myCar.getID());

				Intent resultIntent = new Intent();
				resultIntent.putExtra("CODE", pubItem.Type);
				setResult(RESULT_FIRST_USER, resultIntent);

				DownloadActivity.this.finish();
			}
		}
	}

	private class RequestDataTask extends AsyncTask<String, Integer, Integer> {
		private String filename;

		protected void onPreExecute() {
		}

		@Override
		protected Integer doInBackground(String... params) {
			// Stays 0 if the stream yields nothing, and onPostExecute treats that like an error.
			int downloadedSize = 0;
			filename = params[1];
			URL url = null;
			version = Pubblication.GetVersionByFilename(filename);

			// Loaded here on the background thread; UnzipFilesTask reuses it instead of loading it
			// again.
			myCar = Cars.GetSelectedCar(getApplicationContext());
			myCar.setUpdateDocs("1");

			try {
				url = new URL(Code._SRV_FOLDERPUB + filename);

				HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
				urlConnection.setRequestMethod("GET");
				urlConnection.connect();

				File pubDir = new File("/data/data/com.lorriza.apph/pubs/temp/");
				if (!pubDir.exists())
					pubDir.mkdirs();

				File file = new File(pubDir, filename);

				FileOutputStream fileOutput = new FileOutputStream(file);

				InputStream inputStream = urlConnection.getInputStream();

				// Content length from the response header, used as the 100% mark.
				int totalSize = urlConnection.getContentLength();

				byte[] buffer = new byte[1024];
				int bufferLength = 0;

				// Reads up to 1 KB at a time; any count of zero or less, including -1 at end of
				// stream, ends the loop.
				while ((bufferLength = inputStream.read(buffer)) > 0) {
					if (canDownload) {
						fileOutput.write(buffer, 0, bufferLength);
						downloadedSize += bufferLength;
						// The percentage is computed in double so that downloadedSize * 100 cannot
						// overflow an int; for example, 512000 of 1024000 bytes gives 50.
						int progress =(int)(((double)downloadedSize * 100) / (double)totalSize);
						// Publishes percent, bytes so far and total, the three values that
						// onProgressUpdate reads by index.
						publishProgress(progress, downloadedSize, totalSize);
					}
					else
						break;
				}
				fileOutput.close();
				inputStream.close();
				urlConnection.disconnect();

			} catch (Exception e) {
				Log.e("Error", e.toString());
				return -1;
			}

			// A positive byte count is returned on success and also after a cancel break, so
			// onPostExecute must check canDownload before the count.
			return downloadedSize;
		}

		protected void onProgressUpdate(Integer... values) {
			pbDownload.setProgress(values[0]);
			// Bytes are divided by 1000 and floored, so 512000 of 1024000 shows "512 KB / 1024
			// KB".
			txtProgress.setText(String.valueOf((long) Math.floor(values[1] / 1000.0)) + " KB / " + String.valueOf((long) Math.floor(values[2] / 1000.0)) + " KB");
		}

		protected void onPostExecute(Integer result) {
			// There are three outcomes. A completed download with bytes starts unzipping. An empty
			// or failed one deletes the publication record and reports RESULT_CANCELED. A user
			// cancel deletes the record and reports RESULT_FIRST_USER.
			if (canDownload) {
				if (result > 0) {
					// Reset because the same bar shows unzip progress next.
					pbDownload.setProgress(0);
					pubItem.InstallUnzipping(mobj_THIS, myCar.getID());
					txtSubTitle.setText(R.string.MSG_UNZIPPING_FILE);
					UnzipFilesTask unzipTask = new UnzipFilesTask();
					unzipTask.execute(pubItem.Code, pubItem.Filename);
					
					// Runs right after execute returns, while the unzip task is still working in
					// the background.
					pubItem.SetVersion(mobj_THIS, version);
				} else {
					myCar.setUpdateDocs("");
					pubItem.Delete(mobj_THIS, myCar.getID());
					Intent resultIntent = new Intent();
					resultIntent.putExtra("CODE", pubItem.Type);
					setResult(RESULT_CANCELED, resultIntent);

					DownloadActivity.this.finish();
				}
			} else {
				myCar.setUpdateDocs("");
				pubItem.Delete(mobj_THIS, myCar.getID());
				Intent resultIntent = new Intent();
				resultIntent.putExtra("CODE", pubItem.Type);
				setResult(RESULT_FIRST_USER, resultIntent);

				canDownload = false;
				DownloadActivity.this.finish();
			}
		}
	}
}
