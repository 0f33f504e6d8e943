// Stand-in for the Fast Android Networking library (com.androidnetworking), which no registry serves here.
package com.androidnetworking.error;

public class ANError extends Exception {

    public ANError(String message, Throwable cause) {
        super(message, cause);
    }
}
