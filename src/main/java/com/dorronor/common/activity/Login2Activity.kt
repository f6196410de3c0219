/*
 * Hosts the login screen and closes it with RESULT_OK when the activity-scoped
 * ValidateCodeViewModel reports a successful login. Its companion builds the agreement sentence,
 * in which each of the two titles is a tappable link to its own address.
 */
package com.dorronor.common.activity

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer

import com.dorronor.common.utils.ToastUtil
import com.dorronor.common.utils.obtainViewModel
import com.dorronor.common.viewmodel.ValidateCodeViewModel
import com.dorronor.waimai.R

/**
 * 登录页，导航图的起点是验证码登录
 */
class Login2Activity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // ToastUtil reads this context on every show. Setting it before setContentView means it is
        // ready for any fragment the layout creates.
        ToastUtil.context = applicationContext
        setContentView(R.layout.activity_login2)
        // Any of the login fragments marks the login as successful here, which closes the screen.
        obtainViewModel(ValidateCodeViewModel::class.java).loginSuccessFlag.observe(this, Observer {
            // Fragments that call obtainViewModel on requireActivity() get this same instance, so
            // any of them can trigger this. The result is set before finish so that the caller
            // receives RESULT_OK.
            setResult(RESULT_OK)
            finish()
        })
    }

    companion object {
        /**
         * The protocol line; each of 《用户政策》 and 《隐私协议》 opens the document at its address.
         */
        fun getProtocolStr(context: Context): CharSequence {
            val text = SpannableString("我已阅读并同意《用户政策》和《隐私协议》")
            // Each pair is a title and the string resource holding its address. indexOf finds the
            // first occurrence, so each title must appear in the sentence exactly once; if it is
            // missing, start is -1 and setSpan throws.
            for ((name, url) in listOf("《用户政策》" to R.string.user_policy_url, "《隐私协议》" to R.string.privacy_url)) {
                val address = context.getString(url)
                val start = text.indexOf(name)
                // For 《用户政策》, start is 7 and the span covers 7 to 13. For 《隐私协议》 it covers 14 to
                // 20. EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge out of the link.
                text.setSpan(object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        // The tapped view's context starts the activity, so the span keeps only
                        // the address string and not the caller's context.
                        widget.context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(address)))
                    }
                }, start, start + name.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            return text
        }
    }
}
