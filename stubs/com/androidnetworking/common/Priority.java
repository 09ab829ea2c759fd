// Stand-in for the Fast Android Networking library (not available here): request priority.
package com.androidnetworking.common;

/** How urgently a request runs; the stand-in runs every request alike. */
public enum Priority {
    MEDIUM
}
