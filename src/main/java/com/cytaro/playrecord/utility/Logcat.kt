/*
 * A one-method instance wrapper that writes a message to Android's error log.
 */
package com.cytaro.playrecord.utility

import android.util.Log

class Logcat {

    fun e(tag: String, msg: String) {
        Log.e(tag, msg)
    }
}
