// Stand-in for the Fast Android Networking library (not available here): request priority.
package com.androidnetworking.common;

/**
 * How urgently a request runs. The stand-in runs each request on its own worker thread and maps
 * the priority onto that thread's priority.
 */
public enum Priority {
    MEDIUM(Thread.NORM_PRIORITY);

    final int threadPriority;

    Priority(int threadPriority) {
        this.threadPriority = threadPriority;
    }
}
