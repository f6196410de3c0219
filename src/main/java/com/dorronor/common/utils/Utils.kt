/*
 * Provides helpers for the login code: converting dp to pixels, fetching activity- or
 * fragment-scoped view models, and posting JSON to the app's server. The post is an RxJava Single
 * that runs on the io scheduler and delivers its result on the main thread.
 */
package com.dorronor.common.utils

import android.content.Context
import android.util.TypedValue

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.dorronor.waimai.R

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import org.json.JSONObject

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/**
 * At density 2.0, 60 dp gives 120f. The result is not rounded.
 */
fun dp2px(dp: Int, context: Context): Float =
    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), context.resources.displayMetrics)

fun <T : ViewModel> FragmentActivity.obtainViewModel(viewModelClass: Class<T>): T =
    ViewModelProvider(this).get(viewModelClass)

/**
 * This is scoped to the fragment, so it is a different instance from the activity's. Fragments
 * that share state with Login2Activity call it on requireActivity() instead.
 */
fun <T : ViewModel> Fragment.obtainViewModel(viewModelClass: Class<T>): T =
    ViewModelProvider(this).get(viewModelClass)

/**
 * Posts [body] to [path] at the app's server (the server_url setting) off the main thread and
 * answers on the main thread. An answer whose code is not 0 is an error with the server's message.
 */
fun postJson(context: Context, path: String, body: JSONObject): Single<JSONObject> {
    // The URL is built at call time on the calling thread, so a malformed server_url throws here
    // rather than through the Single.
    val url = URL(context.getString(R.string.server_url) + path)
    // fromCallable defers the request until subscription, so each subscribe sends a new POST.
    return Single.fromCallable {
        val connection = url.openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.setRequestProperty("Content-Type", "application/json; charset=utf-8")
        connection.outputStream.use { it.write(body.toString().toByteArray()) }
        // An HTTP error status makes inputStream throw IOException, and a body that is not JSON or
        // lacks code throws JSONException. Either one reaches the subscriber's error handler.
        val answer = JSONObject(connection.inputStream.bufferedReader().use { it.readText() })
        if (answer.getInt("code") != 0) {
            // A refusal such as code 1 with msg 手机号码格式不正确 becomes an error carrying that message,
            // which the view models toast.
            throw IOException(answer.getString("msg"))
        }
        answer
    }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
}
