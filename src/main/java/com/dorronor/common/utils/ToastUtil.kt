package com.dorronor.common.utils

import android.content.Context
import android.widget.Toast

/**
 * Shows toasts with the application context, which Login2Activity sets when the app starts.
 */
object ToastUtil {
    /**
     * Reading this before Login2Activity sets it throws UninitializedPropertyAccessException.
     */
    lateinit var context: Context

    fun show(resId: Int) {
        show(context.getString(resId))
    }

    fun show(text: String?) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show()
    }
}
