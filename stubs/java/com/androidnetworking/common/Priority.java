// Stand-in for the Fast Android Networking library (com.androidnetworking), which no registry serves here.
package com.androidnetworking.common;

public enum Priority {
    LOW,
    MEDIUM,
    HIGH,
    IMMEDIATE
}
