/*
 * Keeps one Volley RequestQueue for the whole process, built lazily by the first getInstance call
 * from the Application passed then; later calls return the same instance and ignore their
 * argument, and addToRequestQueue hands each request to that queue.
 */
package com.cyveno.diary;

import android.app.Application;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * One Volley request queue for the whole application.
 */
public class SingletonRequestQueue {
    private static SingletonRequestQueue sInstance;
    private final RequestQueue mRequestQueue;

    private SingletonRequestQueue(Application application) {
        mRequestQueue = Volley.newRequestQueue(application);
    }

    public static synchronized SingletonRequestQueue getInstance(Application application) {
        if (sInstance == null) {
            sInstance = new SingletonRequestQueue(application);
        }
        return sInstance;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        mRequestQueue.add(request);
    }
}
