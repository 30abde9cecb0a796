/*
 * Holds one process-wide Volley RequestQueue: getInstance creates the object on first use, and
 * only the context passed on that first call is stored. The queue is built from that context's
 * application context, and addToRequestQueue hands requests to it.
 */
package com.garvevo.weatherapp

import android.content.Context

import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.toolbox.Volley

class Singleton private constructor(context: Context) {
    private var mRequestQueue: RequestQueue? = null

    val requestQueue: RequestQueue
        get() {
            if (mRequestQueue == null)
                // Uses the application context so the queue does not keep a reference to an
                // activity.
                mRequestQueue = Volley.newRequestQueue(mContext!!.applicationContext)
            return mRequestQueue!!
        }

    init {
        mContext = context
        // Calling the getter here builds the queue eagerly, so addToRequestQueue's !! always finds
        // it set.
        mRequestQueue = requestQueue
    }

    fun <T> addToRequestQueue(request: Request<T>) {
        mRequestQueue!!.add(request)
    }

    companion object {

        private var mInstance: Singleton? = null
        private var mContext: Context? = null

        /**
         * Synchronized so that concurrent first calls cannot create two instances.
         */
        @Synchronized
        fun getInstance(context: Context): Singleton {
            if (mInstance == null) mInstance = Singleton(context)
            return mInstance!!
        }
    }
}
