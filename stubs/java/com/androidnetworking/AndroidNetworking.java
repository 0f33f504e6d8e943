// Stand-in for the Fast Android Networking library (com.androidnetworking), which no registry serves here.
package com.androidnetworking;

import com.androidnetworking.common.ANRequest;

public class AndroidNetworking {

    public static ANRequest.DownloadBuilder download(String url, String dirPath, String fileName) {
        return new ANRequest.DownloadBuilder(url, dirPath, fileName);
    }

    public static ANRequest.GetRequestBuilder get(String url) {
        return new ANRequest.GetRequestBuilder(url);
    }

    // A cancelled request delivers no further callback.
    public static void cancel(Object tag) {
        ANRequest.cancel(tag);
    }

    public static void forceCancel(Object tag) {
        ANRequest.cancel(tag);
    }
}
