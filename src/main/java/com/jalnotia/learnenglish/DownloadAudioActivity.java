/*
 * Downloads a category's audio archive inside a dialog-sized window, then hands the archive off
 * for extraction. onCreate reads the CategoryEntry from the intent and closes at once if the entry
 * has no audio URL or no cache folder can be created. Otherwise it starts a download tagged
 * "downloadAudio" whose progress drives the bar and a megabyte counter. When the download
 * completes, unzipMp3Downloaded runs an extraction task and the activity finishes when that task
 * posts back. A download error shows a dialog that closes the screen, the tv_not_now control
 * cancels by tag, and the back key is ignored.
 */
package com.jalnotia.learnenglish;

import android.app.Activity;
import android.app.AlertDialog;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.DownloadListener;
import com.androidnetworking.interfaces.DownloadProgressListener;
import com.jalnotia.learnenglish.common.DefMessage;
import com.jalnotia.learnenglish.control.ServerDataController;
import com.jalnotia.learnenglish.entry.CategoryEntry;

import eaglecs.lib.common.UtilFunction;
import eaglecs.lib.common.UtilLanguage;
import eaglecs.lib.common.UtilStorage;
import eaglecs.lib.common.WebserviceMess;

import java.io.File;

public class DownloadAudioActivity extends Activity {
    /**
     * progressBar and txtDownloadStatus are assigned only on the download branch of onCreate; the
     * progress listener and unzipMp3Downloaded depend on them.
     */
    ProgressBar progressBar;
    TextView txtDownloadStatus;
    /**
     * Overwritten in onCreate by the entry passed under the key EXTRA_CATEFORY_ENTRY. Its audio
     * folder name is used both to build the download directory and as the extraction task's data.
     */
    CategoryEntry categoryEntry = new CategoryEntry();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UtilLanguage.updateLanguage(this);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        setContentView(R.layout.activity_download_audio);
        // Keeps the screen on while this window is open, so a long download is not left behind by
        // the device sleeping.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        //Set width screen
        int screen = UtilFunction.getScreenWidth(this, 0.9);
        getWindow().setLayout(screen,WindowManager.LayoutParams.WRAP_CONTENT);
        // Touching outside the window does not close it, so the screen ends only through
        // tv_not_now, the error dialog or the end of extraction.
        setFinishOnTouchOutside(false);

        // The key is spelled as it stands here and must match the one used by the activity that
        // starts this screen.
        categoryEntry =(CategoryEntry) getIntent().getSerializableExtra("EXTRA_CATEFORY_ENTRY");

        // A category without an audio URL gets result code 1, no download starts and the screen
        // closes.
        if (categoryEntry.getUrlAudio() == null || categoryEntry.getUrlAudio().equals("")) {
            setResult(1);
            finish();
        } else {
            File folder = UtilStorage.createCacheFile(this,3 * 1024 * 1024, "jalnotia.learnenglish",categoryEntry.getSdcardAudioFolder(), "audio",false);
            // A null folder closes the screen without calling setResult, unlike the missing-URL
            // case above.
            if(folder == null)
                finish();
            else {
                progressBar= findViewById(R.id.progressBar);
                txtDownloadStatus = findViewById(R.id.txtDownloadStatus);
                findViewById(R.id.tv_not_now).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cancels by the same tag set on the request below, so a change to one tag
                        // must be made to the other.
                        AndroidNetworking.forceCancel("downloadAudio");
                        finish();
                    }
                });

                // The file is saved under the name "audio" in the directory UtilStorage picks,
                // which is the app folder plus the category's audio folder.
                File dir = UtilStorage.getStorageDirByMinFreeSpace(this, "jalnotia.learnenglish" + File.separator + categoryEntry.getSdcardAudioFolder(),5*1024*1024,true);
                AndroidNetworking.download(categoryEntry.getUrlAudio(), dir.getAbsolutePath(), "audio")
                        .setTag("downloadAudio")
                        .setPriority(Priority.MEDIUM)
                        .build()
                        .setDownloadProgressListener(new DownloadProgressListener() {
                            @Override
                            public void onProgress(long bytesDownloaded, long totalBytes) {
                                try{
                                    // The multiplication happens in long before the division. For
                                    // example, 5,242,880 of 20,971,520 bytes gives 524,288,000 /
                                    // 20,971,520 = 25 percent. A totalBytes of 0 throws
                                    // ArithmeticException, which is caught below and also skips
                                    // the text update.
                                    progressBar.setProgress((int) (bytesDownloaded * 100 / totalBytes));
                                    // Shows bytes as megabytes with two decimals, so 5,242,880
                                    // becomes "5.00". String.format uses the default locale, so
                                    // the decimal separator can be a comma.
                                    String downloaded= String.format("%.2f", (float)bytesDownloaded/(1024*1024));
                                    String total= String.format("%.2f", (float)totalBytes/(1024*1024));
                                    String str = downloaded + "MB / " + total + "MB";
                                    txtDownloadStatus.setText(str);
                                } catch (ArithmeticException ex){
                                    ex.printStackTrace();
                                }

                            }
                        })
                        .startDownload(new DownloadListener() {
                            @Override
                            public void onDownloadComplete() {
                                // The screen stays open after the download completes; only the
                                // extraction task's handler finishes it.
                                unzipMp3Downloaded();
                            }
                            @Override
                            public void onError(ANError error) {
                                // No dialog is built once the activity is already finishing, for
                                // example after tv_not_now closed it.
                                if (isFinishing())
                                    return;

                                new AlertDialog.Builder(DownloadAudioActivity.this)
                                        .setTitle(R.string.error_title)
                                        .setMessage(getString(R.string.error_downloading))
                                        .setPositiveButton(getString(R.string.btn_ok), (dialog, which) -> {
                                            // Any exception from dismissing or finishing is
                                            // swallowed, so the OK button never crashes the
                                            // screen.
                                            try{
                                                dialog.dismiss();
                                                finish();
                                            }catch (Exception ex){

                                            }
                                        }).setCancelable(false).show();
                            }
                        });

            }
        }

    }

    private void unzipMp3Downloaded() {
        txtDownloadStatus.setText(R.string.extracting);
        // Hides the cancel control because forceCancel only targets the download, not the
        // extraction task that starts next.
        findViewById(R.id.tv_not_now).setVisibility(View.INVISIBLE);
        // Message 13 asks the controller to extract the downloaded audio archive
        WebserviceMess webserviceMess = new WebserviceMess();
        webserviceMess.setMessId(DefMessage.MESS_ID_UNZIP_MP3);
        // Passes the same audio folder name that was used to build the download directory.
        webserviceMess.setData(categoryEntry.getSdcardAudioFolder());
        // The callback finishes the activity on any message, whatever it reports. Returning false
        // also lets the Handler's own handleMessage run.
        new ServerDataController(this, new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                finish();
                return false;
            }
        }), webserviceMess).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    /**
     * Left empty so the back key cannot dismiss the window during a download or extraction.
     */
    @Override
    public void onBackPressed() {
    }
}
