/*
 * Small replacement for RxPermissions: checks the permissions, asks for those not granted through
 * the activity's result registry, and emits whether all of them are granted.
 */
package com.tbruyelle.rxpermissions2

import android.content.pm.PackageManager

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import io.reactivex.Observable

class RxPermissions(private val fragment: Fragment) {
    fun request(vararg permissions: String): Observable<Boolean> {
        val activity = fragment.requireActivity()
        val granted = { permissions.all { ContextCompat.checkSelfPermission(activity, it) == PackageManager.PERMISSION_GRANTED } }
        if (granted()) {
            return Observable.just(true)
        }
        return Observable.create { emitter ->
            lateinit var launcher: ActivityResultLauncher<Array<String>>
            launcher = activity.activityResultRegistry.register(
                "RxPermissions", ActivityResultContracts.RequestMultiplePermissions()
            ) {
                launcher.unregister()
                emitter.onNext(granted())
                emitter.onComplete()
            }
            launcher.launch(arrayOf(*permissions))
        }
    }
}
