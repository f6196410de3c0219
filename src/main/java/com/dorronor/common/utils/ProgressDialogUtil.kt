package com.dorronor.common.utils

import android.app.ProgressDialog
import android.content.Context

/**
 * One progress dialog at a time, shown while a request is under way.
 */
object ProgressDialogUtil {
    private var dialog: ProgressDialog? = null

    fun showProgressDialog(context: Context?) {
        // A call while a dialog is showing keeps that dialog, so a single dismiss closes it.
        if (context == null || dialog?.isShowing == true) {
            return
        }
        dialog = ProgressDialog.show(context, null, "请稍候…")
    }

    fun dismiss(context: Context?) {
        // With no dialog, this does nothing.
        dialog?.dismiss()
        dialog = null
    }
}
