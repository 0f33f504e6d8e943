/*
 * Runs one data request off the main thread and reports the result back through a Handler. In
 * doInBackground, the request id stored in reqMessage selects either a loader that opens
 * LearnEnglishDB for one of the bundled databases or a file task that installs databases or unzips
 * downloaded audio. Each loader returns a new WebserviceMess tagged with the same id.
 * onPostExecute posts it to the handler as a Message whose what is that id and whose obj is the
 * result, then dismisses the progress dialog. Callers that pass a category or folder must put it
 * in the request's data before execute.
 */
package com.jalnotia.learnenglish.control;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.jalnotia.learnenglish.common.Def;
import com.jalnotia.learnenglish.common.DefMessage;
import com.jalnotia.learnenglish.common.Util;
import com.jalnotia.learnenglish.database.LearnEnglishDB;

import eaglecs.lib.common.UnZipTask;
import eaglecs.lib.common.UtilStorage;
import eaglecs.lib.common.WebserviceMess;

import java.io.File;
import java.util.ArrayList;

/**
 * Each instance serves one request, and as an AsyncTask it can run only once, so a new controller
 * is built for every request.
 */
public class ServerDataController extends AsyncTask<Void, Void, Object> {

    private final Handler handler;
    private final WebserviceMess reqMessage;
    private final Context context;
    /**
     * Created in onPreExecute and stays null if construction throws; dismissDialog checks for
     * that.
     */
    private ProgressDialog progress = null;

    /**
     * Builds a request that carries only an id, for loaders that need no input. Loaders that read
     * a category or folder need the other constructor with data set.
     */
    public ServerDataController(Context context, Handler handler, int messId) {
        this.context = context;
        this.handler = handler;
        reqMessage = new WebserviceMess();
        reqMessage.setMessId(messId);
        System.gc();
    }

    /**
     * Uses the caller's message as is, so its data must already hold the type the chosen loader
     * casts it to.
     */
    public ServerDataController(Context context, Handler handler, WebserviceMess mess) {
        this.context = context;
        this.handler = handler;
        this.reqMessage = mess;
        System.gc();
    }

    @Override
    protected void onPreExecute() {
        try {
            progress = new ProgressDialog(context);
        } catch (Exception e) {
            return;
        }
        super.onPreExecute();
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);
        // A cancelled task sends nothing to the handler and skips the dismiss.
        if (isCancelled()) {
            return;
        }

        // With no handler the result is dropped, but the dialog is still dismissed.
        if (handler != null) {
            // The request id becomes Message.what, which lets one handler tell replies for
            // different requests apart.
            Message msg = handler.obtainMessage(reqMessage.getMessId());
            // Pass the result into the message so that it goes to the
            // callback method
            msg.obj = result;
            msg.sendToTarget();
        }
        dismissDialog();
    }

    private void dismissDialog() {
        if (progress != null) {
            // Dismissal is skipped when the owning activity is finishing, and any exception from
            // dismiss is swallowed.
            if (context != null && context instanceof Activity && ((Activity) context).isFinishing()) {
                return;
            }
            try {
                progress.dismiss();
            } catch (Exception e) {
            }
        }
    }

    @Override
    protected Object doInBackground(Void... params) {
        // An id with no case returns this message with nothing set on it by this method.
        WebserviceMess result = new WebserviceMess();
        switch (reqMessage.getMessId()) {
            case DefMessage.MESS_ID_CHECK_DB_ON_START_UP:
                // The first three cases break to the shared return and the rest return directly;
                // both paths hand the loader's message to onPostExecute.
                result = homeCopyDB();
                break;
            case DefMessage.MESS_ID_GET_LIST_CATEGORY:
                result = getListCategory();
                break;
            case DefMessage.MESS_ID_GET_LIST_CATEGORY_1000PHRASE:
                result = getListCategoryPhrase();
                break;
            case DefMessage.MESS_ID_GET_LIST_PHRASE:
                return getListPhrase();
            case DefMessage.MESS_ID_GET_LIST_PHRASE_COMMUNICATE:
                return getListPhraseCom();
            case DefMessage.MESS_ID_GET_ALL_LIST_COMMUNICATE_PHRASE:
                return getAllPhraseCommunicate();
            case DefMessage.MESS_ID_GET_ALL_LIST_COMMON_PHRASE:
                return getAllCommonPhrase();
            case DefMessage.MESS_ID_GET_LIST_CATEGORY_COMMON_VOCAB:
                return getListCategoryCommonVocab();
            case DefMessage.MESS_ID_GET_LIST_COMMON_VOCAB:
                return getListCommonVocab();
            case DefMessage.MESS_ID_GET_ALL_LIST_COMMON_VOCAB:
                return getAllCommonVocab();
            case DefMessage.MESS_ID_GET_LIST_CATEGORY_BASIC_VOCAB:
                return getListCategoryBasicVocab();
            case DefMessage.MESS_ID_GET_ALL_LIST_BASIC_VOCAB:
                return getAllBasicVocab();
            case DefMessage.MESS_ID_GET_LIST_BASIC_VOCAB:
                return getListBasicVocab();
            case DefMessage.MESS_ID_UNZIP_MP3:
                return unzipMp3Downloaded();
            case DefMessage.MESS_ID_GET_ALL_PHRASE:
                return getAllPhrase();
            default:
                break;
        }

        return result;
    }

    /**
     * Gathers phrases from the four database keys 1 through 4. It opens one LearnEnglishDB per key
     * and passes the same key to the query, so the combined list is ordered by key.
     */
    private WebserviceMess getAllPhrase() {
        WebserviceMess mess = new WebserviceMess();
        mess.setMessId(reqMessage.getMessId());
        ArrayList listPhrase = new ArrayList<>();
        for (int i = 1; i <= 4; i++) {
            LearnEnglishDB db = new LearnEnglishDB(context, i);
            listPhrase.addAll(db.getAllPhrase(i));
        }
        mess.setData(listPhrase);
        return mess;
    }

    private WebserviceMess getAllCommonVocab() {
        WebserviceMess message = new WebserviceMess();
        message.setMessId(reqMessage.getMessId());
        LearnEnglishDB db = new LearnEnglishDB(context, Def.TYPE_SDCARD_DB_COMMON_VOCAB);
        message.setData(db.getAllCommonVocab());
        return message;
    }

    private WebserviceMess getAllBasicVocab() {
        WebserviceMess message = new WebserviceMess();
        message.setMessId(reqMessage.getMessId());
        LearnEnglishDB db = new LearnEnglishDB(context, Def.TYPE_SDCARD_DB_BASIC_VOCAB);
        message.setData(db.getAllBasicVocab());
        return message;
    }

    private WebserviceMess getListCommonVocab() {
        WebserviceMess message = new WebserviceMess();
        message.setMessId(reqMessage.getMessId());
        LearnEnglishDB db = new LearnEnglishDB(context, Def.TYPE_SDCARD_DB_COMMON_VOCAB);
        // The request data must be an Integer category id. Any other type throws
        // ClassCastException, and null throws on unboxing, failing the background task.
        int categoryId = (Integer) reqMessage.getData();
        message.setData(db.getListCommonVocab(categoryId));
        return message;
    }

    private WebserviceMess getListBasicVocab() {
        WebserviceMess message = new WebserviceMess();
        message.setMessId(reqMessage.getMessId());
        LearnEnglishDB db = new LearnEnglishDB(context, Def.TYPE_SDCARD_DB_BASIC_VOCAB);
        // Follows the same Integer category rule as getListCommonVocab.
        int categoryId = (Integer) reqMessage.getData();
        message.setData(db.getListBasicVocab(categoryId));
        return message;
    }

    private WebserviceMess getListCategoryCommonVocab() {
        WebserviceMess message = new WebserviceMess();
        message.setMessId(reqMessage.getMessId());
        LearnEnglishDB db = new LearnEnglishDB(context, Def.TYPE_SDCARD_DB_COMMON_VOCAB);
        message.setData(db.getListCategoryCommonVocab());
        return message;
    }

    private WebserviceMess getListCategoryBasicVocab() {
        WebserviceMess message = new WebserviceMess();
        message.setMessId(reqMessage.getMessId());
        LearnEnglishDB db = new LearnEnglishDB(context, Def.TYPE_SDCARD_DB_BASIC_VOCAB);
        message.setData(db.getListCategoryBasicVocab());
        return message;
    }

    private WebserviceMess getListPhraseCom() {
        WebserviceMess message = new WebserviceMess();
        message.setMessId(reqMessage.getMessId());
        LearnEnglishDB db = new LearnEnglishDB(context, Def.TYPE_SDCARD_DB);
        // Follows the same Integer category rule as getListCommonVocab.
        int categoryId = (Integer) reqMessage.getData();
        message.setData(db.getListPhraseCommunicate(categoryId));
        return message;
    }

    private WebserviceMess getAllPhraseCommunicate() {
        WebserviceMess message = new WebserviceMess();
        message.setMessId(reqMessage.getMessId());
        LearnEnglishDB db = new LearnEnglishDB(context, Def.TYPE_SDCARD_DB);
        message.setData(db.getAllPhraseCommunicate());
        return message;
    }

    private WebserviceMess getListPhrase() {
        WebserviceMess message = new WebserviceMess();
        message.setMessId(reqMessage.getMessId());
        LearnEnglishDB db = new LearnEnglishDB(context, Def.TYPE_SDCARD_DB_1000PHRASE);
        // Follows the same Integer category rule as getListCommonVocab.
        int categoryId = (Integer) reqMessage.getData();
        message.setData(db.getList1000Phrase(categoryId));
        return message;
    }

    private WebserviceMess getAllCommonPhrase() {
        WebserviceMess mess = new WebserviceMess();
        mess.setMessId(reqMessage.getMessId());
        LearnEnglishDB db = new LearnEnglishDB(context, Def.TYPE_SDCARD_DB_1000PHRASE);
        mess.setData(db.getAll1000Phrase());
        return mess;
    }

    private WebserviceMess getListCategoryPhrase() {
        WebserviceMess mess = new WebserviceMess();
        mess.setMessId(reqMessage.getMessId());
        LearnEnglishDB db = new LearnEnglishDB(context, Def.TYPE_SDCARD_DB_1000PHRASE);
        mess.setData(db.getListCategoryPhrase());
        return mess;
    }

    private WebserviceMess getListCategory() {
        WebserviceMess mess = new WebserviceMess();
        mess.setMessId(reqMessage.getMessId());
        LearnEnglishDB db = new LearnEnglishDB(context, Def.TYPE_SDCARD_DB);
        mess.setData(db.getListCategory());
        return mess;
    }

    /**
     * Installs the bundled databases on first run or after an upgrade. It deletes older-version
     * files, and if any of the four current files is missing it copies the assets' data folder
     * into storage and extracts the archive into the data subfolder.
     */
    private WebserviceMess homeCopyDB() {
        WebserviceMess mess = new WebserviceMess();
        mess.setMessId(reqMessage.getMessId());
        // 200 means done, 300 means no storage dir had 2 MB (2097152 bytes) free or the copied
        // archive could not be found or extracted.
        mess.setErrorCode(Def.RST_CODE_OK);
        File directory = UtilStorage.getStorageDirByMinFreeSpace(context, "jalnotia.learnenglish",
                2097152L, true);
        if (directory == null) {
            mess.setErrorCode(Def.RST_CODE_FAIL_SDCARD);
            return mess;
        }
        String path = directory.getAbsolutePath();

        // Each earlier-version file is removed whether or not the current files exist.
        String dbleagnV5 = "data" + File.separator + "learnenglishdaily_v5.db";
        File fleagnV5 = new File(path, dbleagnV5);

        // remove db old
        if (fleagnV5.exists()) {
            fleagnV5.delete();
        }

        String db1000v4 = "data" + File.separator + "database_1000phrase_v4.db";
        File f1000v4 = new File(path, db1000v4);

        // remove db old
        if (f1000v4.exists()) {
            f1000v4.delete();
        }

        String dbenglishV4 = "data" + File.separator + "englishwords_v4.db";
        File fenglishV4 = new File(path, dbenglishV4);

        // remove db old
        if (fenglishV4.exists()) {
            fenglishV4.delete();
        }

        String dbPlayv3 = "data" + File.separator + "learn_play_english_v3.db";
        File fPlayV3 = new File(path, dbPlayv3);

        // remove db old
        if (fPlayV3.exists()) {
            fPlayV3.delete();
        }

        String dbleagn = "data" + File.separator + "learnenglishdaily_v6.db";
        String db1000 = "data" + File.separator + "database_1000phrase_v5.db";
        String dbenglish = "data" + File.separator + "englishwords_v5.db";
        String dbPlay = "data" + File.separator + "learn_play_english_v4.db";

        File fleagn = new File(path, dbleagn);
        File f1000 = new File(path, db1000);
        File fenglish = new File(path, dbenglish);
        File fplay = new File(path, dbPlay);

        // A single missing current file is enough to trigger the full copy and extract.
        if (!fleagn.exists() || !f1000.exists() || !fenglish.exists() || !fplay.exists()) {
            Util.sleep(100);
            AssetManager assetManager = context.getAssets();
            UtilStorage.copyFileOrDir(assetManager, context, "data", directory.getAbsolutePath());
            try {
                // Reads the archive from the cache file data.zip under the app's data folder,
                // extracts it into the storage data folder and then deletes it. Any exception here
                // sets the storage error code, but the message is still returned.
                File cacheFile = UtilStorage.getCacheFile(context, "jalnotia.learnenglish" + File.separator
                        + "data", "data.zip");
                UnZipTask unzip = new UnZipTask(context, cacheFile.getAbsolutePath(), directory.getAbsolutePath()
                        + File.separator + "data");
                unzip.doUnzip();
                cacheFile.delete();
            } catch (Exception e) {
                mess.setErrorCode(Def.RST_CODE_FAIL_SDCARD);
            }
        }
        return mess;
    }

    /**
     * Extracts a downloaded audio archive in place and deletes the archive afterwards.
     */
    private WebserviceMess unzipMp3Downloaded() {
        WebserviceMess mess = new WebserviceMess();
        mess.setMessId(reqMessage.getMessId());
        mess.setErrorCode(Def.RST_CODE_OK);
        // Request data is the subfolder name under jalnotia.learnenglish that holds the downloaded
        // zip.
        String dir = (String) reqMessage.getData();
        String path = "jalnotia.learnenglish" + File.separator + dir;
        // Needs 2097152 bytes (2 MB) free, the same threshold homeCopyDB uses.
        File directory = UtilStorage.getStorageDirByMinFreeSpace(context, path, 2097152L, true);

        if (directory == null) {
            mess.setErrorCode(Def.RST_CODE_FAIL_SDCARD);
            return mess;
        }

        // The archive is the file named audio inside that folder, and its content is extracted
        // into the same folder.
        File audioFile = new File(directory.getAbsolutePath(), "audio");
        UnZipTask unzip = new UnZipTask(context, audioFile.getAbsolutePath(), directory.getAbsolutePath());
        unzip.doUnzip();
        audioFile.delete();

        return mess;
    }
}
