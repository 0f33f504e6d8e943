package com.jalnotia.learnenglish.translate.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONArrayRequestListener;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.jalnotia.learnenglish.translate.Contants;
import com.jalnotia.learnenglish.translate.TranslateView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks Google and Yandex for the meaning of a text and hands each answer to the view.
 */
public class TranslatePresenter {
    private static final String GOOGLE_URL = "https://translate.googleapis.com/translate_a/single";
    private static final String YANDEX_URL = "https://translate.yandex.net/api/v1.5/tr.json/translate";

    private TranslateView view;

    public TranslatePresenter(Context context, TranslateView view) {
        this.view = view;
    }

    public void searchByApi(Context context, String text, String from, String to) {
        if (TextUtils.isEmpty(text)) {
            if (view != null) {
                view.showError(String.valueOf(Contants.ErrorCode.TEXT_EMPTY));
            }
            return;
        }
        searchByGoogle(text, from, to);
        searchByYandex(text, from, to);
    }

    /**
     * The answer is an array whose first item holds one array per sentence; the first item of
     * each is the translated sentence.
     */
    private void searchByGoogle(String text, String from, String to) {
        AndroidNetworking.get(GOOGLE_URL)
                .addQueryParameter("client", "gtx")
                .addQueryParameter("sl", from)
                .addQueryParameter("tl", to)
                .addQueryParameter("dt", "t")
                .addQueryParameter("q", text)
                .setTag(this)
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONArray(new JSONArrayRequestListener() {
                    @Override
                    public void onResponse(JSONArray response) {
                        if (view == null) return;
                        try {
                            JSONArray sentences = response.getJSONArray(0);
                            StringBuilder mean = new StringBuilder();
                            for (int i = 0; i < sentences.length(); i++) {
                                mean.append(sentences.getJSONArray(i).getString(0));
                            }
                            view.showMeanWordByGoogleFinish(mean.toString());
                        } catch (JSONException e) {
                            view.showError(String.valueOf(Contants.ErrorCode.GOOGLEAPI));
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        if (view == null) return;
                        view.showError(String.valueOf(Contants.ErrorCode.GOOGLEAPI));
                    }
                });
    }

    /**
     * The answer is {"code":200,"lang":..,"text":[..]}; the view gets the text array as a string.
     */
    private void searchByYandex(String text, String from, String to) {
        AndroidNetworking.get(YANDEX_URL)
                .addQueryParameter("lang", from + "-" + to)
                .addQueryParameter("text", text)
                .setTag(this)
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (view == null) return;
                        try {
                            view.showMeanWordByYandexFinish(response.getJSONArray("text").toString());
                        } catch (JSONException e) {
                            view.showError(String.valueOf(Contants.ErrorCode.API));
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        if (view == null) return;
                        view.showError(String.valueOf(Contants.ErrorCode.API));
                    }
                });
    }

    public void onDetach() {
        view = null;
        AndroidNetworking.forceCancel(this);
    }
}
