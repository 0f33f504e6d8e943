package com.jalnotia.learnenglish.translate;

/**
 * Screens that show the results of {@link com.jalnotia.learnenglish.translate.presenter.TranslatePresenter}.
 */
public interface TranslateView {
    void showMeanWordByGoogleFinish(String mean);

    void showMeanWordByYandexFinish(String mean);

    /**
     * Receives a {@link Contants.ErrorCode} value as a string.
     */
    void showError(String errorCode);
}
