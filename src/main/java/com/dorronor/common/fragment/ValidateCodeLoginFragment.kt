/*
 * Runs the phone-number login screen, with the SMS code request, WeChat login and the one-tap
 * login dialog. onCreateView only inflates the layout. onActivityCreated then fetches the two view
 * models, registers the observers and wires the views, in that order. The SMS code request goes to
 * ValidateCodeViewModel, and its sendSmsSuccessFlag observer moves on to the code-entry screen.
 * WeChat and one-tap login go to LoginViewModel, whose success and bind flags are observed here.
 * The two dialog config getters build a new JVerifyUIConfig on each read from winWidth, which
 * initView measures before any login click can read it.
 */
package com.dorronor.common.fragment

import android.Manifest
import android.content.Context
import android.graphics.Color
import android.graphics.Point
import android.graphics.Typeface
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.util.Log
import android.view.Display
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatCheckBox
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.navigation.Navigation

import cn.jiguang.verifysdk.api.JVerificationInterface
import cn.jiguang.verifysdk.api.JVerifyUIConfig
import cn.jiguang.verifysdk.api.RequestCallback
import cn.jiguang.verifysdk.api.VerifyListener

import com.dorronor.common.activity.Login2Activity
import com.dorronor.common.model.WeChatLoginBean
import com.dorronor.common.utils.ProgressDialogUtil
import com.dorronor.common.utils.ToastUtil
import com.dorronor.common.utils.dp2px
import com.dorronor.common.utils.obtainViewModel
import com.dorronor.common.viewmodel.LoginViewModel
import com.dorronor.common.viewmodel.ValidateCodeViewModel
import com.dorronor.waimai.R
import com.tbruyelle.rxpermissions2.RxPermissions
import com.umeng.socialize.UMAuthListener
import com.umeng.socialize.bean.SHARE_MEDIA

import io.reactivex.functions.Consumer

/**
 * 验证码登录
 */
class ValidateCodeLoginFragment: Fragment() {
    /**
     * Fetched through requireActivity(), while loginViewModel is fetched on the fragment itself.
     * As a lateinit, any read before onActivityCreated throws.
     */
    private lateinit var codeViewModel: ValidateCodeViewModel
    private lateinit var loginViewModel: LoginViewModel
    /**
     * Bound to this fragment and created in onActivityCreated before initView requests
     * READ_PHONE_STATE with it.
     */
    private lateinit var rxPermissions: RxPermissions
    val TAG = ValidateCodeLoginFragment::class.java.canonicalName
    /**
     * Shorter side of the display in pixels, set in initView. It stays 0 when no display is
     * available.
     */
    private var winWidth = 0
    /**
     * Only inflates here. All wiring waits for onActivityCreated, because the view models are
     * fetched there.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_validate_code_login, container, false)
    }

    /**
     * Needs the view to exist, because every lookup goes through view!! or requireView(). It is
     * called once, after initObserver.
     */
    private fun initView() {
        // Finishes the whole hosting activity instead of popping the navigation stack.
        this.view!!.findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            activity?.also {
                it.finish()
            }
        }
        //微信登录
        requireView().findViewById<ImageView>(R.id.ivWechat)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    if (!checkPolicy()) {
                        return
                    }
                    // The view's tag holds the time of the last accepted click. With no Long tag
                    // yet, -500 lets the first click through. For example, clicks at 1000, 1300
                    // and 1600 ms: 1300 is dropped (300 is not over 500) and leaves the tag at
                    // 1000, so 1600 passes (600 > 500).
                    val lastClickTime = if (v.getTag() is Long) v.getTag() as Long else -500L
                    if (System.currentTimeMillis() - lastClickTime > 500) {
                        v.setTag(System.currentTimeMillis())
                        doWeChatLogin()
                    }
                }

            })
        //密码登录
        requireView().findViewById<TextView>(R.id.tvAccountLogin)
            .setOnClickListener {
                // Moves to the password login screen through the fragment's navigation graph.
                Navigation.findNavController(it).navigate(R.id.action_account_login)
            }

        //开启输入手机号码监听器
        requireView().findViewById<EditText>(R.id.etPhoneNum)
            .addTextChangedListener(object :TextWatcher{
                override fun afterTextChanged(s: Editable?) {
                }
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int,after: Int) {
                }
                // Parsed as (s?.length ?: 0) >= 11, so null text counts as length 0. A 10-digit
                // entry keeps the code button disabled and an 11-digit entry enables it. The clear
                // icon is shown for any non-empty text.
                override fun onTextChanged(s: CharSequence?,start: Int, before: Int, count: Int) {
                    requireView().findViewById<ImageView>(R.id.ivCleanPhoneNum).visibility =
                        if (s.isNullOrEmpty()) View.INVISIBLE else View.VISIBLE
                    requireView().findViewById<TextView>(R.id.tvGetValidateCode).isEnabled = s?.length?:0 >= 11
                }
            })

        //清除输入的手机号码
        requireView().findViewById<ImageView>(R.id.ivCleanPhoneNum)
            .setOnClickListener(object :View.OnClickListener{
                override fun onClick(v: View?) {
                    // Clearing the text fires the watcher above, which hides the clear icon and
                    // disables the code button again.
                    requireView().findViewById<EditText>(R.id.etPhoneNum)
                        .text = null
                }
            })
        //获取验证码
        requireView().findViewById<TextView>(R.id.tvGetValidateCode)
            .setOnClickListener(object :View.OnClickListener{
                override fun onClick(v: View?) {
                    if (!checkPolicy()) {
                        return
                    }
                    // Passes the raw field text with no trimming. Success comes back through
                    // sendSmsSuccessFlag, observed in initObserver.
                    codeViewModel.getValidateCode(
                       requireView().findViewById<EditText>(R.id.etPhoneNum)
                            .text.toString()
                    )
                }
            })
        // Login2Activity builds the protocol text; the links in it need LinkMovementMethod to be
        // clickable.
        requireView().findViewById<TextView>(R.id.tvProtocol)
            .text = Login2Activity.getProtocolStr(this.context!!)
        requireView().findViewById<TextView>(R.id.tvProtocol).movementMethod =
            LinkMovementMethod.getInstance()
        // A transparent highlight keeps a colored block from showing on a tapped link.
        requireView().findViewById<TextView>(R.id.tvProtocol).highlightColor =
            Color.TRANSPARENT

        // Checks initialisation and verify availability again at click time, because they can
        // change after initVerifyView showed this button.
        this.view!!.findViewById<TextView>(R.id.tvLogin).setOnClickListener {
            if (!checkPolicy()) {
                return@setOnClickListener
            }
            val verifyEnable: Boolean = JVerificationInterface.isInitSuccess()
            val checkVerifyEnable = JVerificationInterface.checkVerifyEnable(context)
            if (verifyEnable && checkVerifyEnable) {
                loginAuth()
            } else {
                ToastUtil.show(R.string.不支持认证)
            }
        }
        // Taking the smaller of x and y gives the same width in both orientations. For example, a
        // 1080x2340 screen gives 1080 either way.
        val display: Display? = activity?.windowManager?.defaultDisplay
        if (display != null) {
            val point = Point()
            display.getSize(point)
            val x = point.x
            val y = point.y
            this.winWidth = if (x > y) y else x
        }
         // If permission is denied, nothing further happens, so tvLogin keeps the visibility set
         // in the layout.
         rxPermissions.request(Manifest.permission.READ_PHONE_STATE)
             .subscribe(object :Consumer<Boolean>{
                 override fun accept(granted: Boolean) {
                     if (granted) {
                         if (JVerificationInterface.isInitSuccess()) {
                            initVerifyView()
                         } else {
                             // Init runs only when the SDK is not yet initialised. Only result
                             // code 8000 leads to initVerifyView; any other code is just logged.
                             JVerificationInterface.init(context!!.applicationContext, object : RequestCallback<String> {
                                 override fun onResult(code: Int, msg: String?) {
                                     if (code == 8000) {//初始化成功
                                        initVerifyView()
                                     } else {
                                         Log.e(TAG, "verifyFailed:$code,$msg" )
                                     }
                                 }
                             })
                         }
                     }
                 }
             })
    }

    private var haveShowLoginDialog = false
    /**
     * 显示一键登录按钮或隐藏
     */
    internal fun initVerifyView() {
        //判断是否初始化成功
        val verifyEnable: Boolean = JVerificationInterface.isInitSuccess()
        // Both checks must pass for the one-tap button to show; otherwise it is GONE and takes no
        // space. Safe calls on view let a late init callback arrive after the view is gone without
        // throwing.
        val checkVerifyEnable = JVerificationInterface.checkVerifyEnable(context)
        if (verifyEnable && checkVerifyEnable) {//初始化成功
            this.haveShowLoginDialog = true
            //初始化成功后可以显示一键登录按钮
            this.view?.findViewById<TextView>(R.id.tvLogin)?.visibility = View.VISIBLE
        } else {
            this.view?.findViewById<TextView>(R.id.tvLogin)?.visibility = View.GONE
        }
    }

    /**
     * The UI config must be set before loginAuth so that the authorization page uses it. Each
     * getter builds a fresh config from the current winWidth.
     */
    private fun loginAuth() {
        //设置授权页配置
        JVerificationInterface.setCustomUIWithConfig(
            dialogPortraitConfig,
            dialogLandscapeConfig
        )
        JVerificationInterface.loginAuth(context, object : VerifyListener {
            override fun onResult(code: Int, content: String?, operator: String?) {
                Log.e("MainActivity", "code:$code,operator:$operator")
                // Only code 6000 hands the returned content to loginViewModel. Every other code is
                // just logged, and no message is shown to the user.
                if (code == 6000) {//认证成功
                    //一键登录
                    loginViewModel.loginAuth(content!!,context)
                } else {
                    Log.e(
                        "MainActivity",
                        "code:$code,content:$content,operator:$operator"
                    )
                }
            }
        })
    }
    /**
     * Converts pixels to dp, rounding to the nearest whole number by adding 0.5 before truncating.
     * For example, 1080 px at density 2.75 gives 392.7 + 0.5 = 393.2, which becomes 393.
     */
    private fun px2dip(context: Context, pxValue: Int): Int {
        val scale = context.resources.displayMetrics.density
        return (pxValue / scale + 0.5f).toInt()
    }
    /**
     * The view models and rxPermissions must exist before initObserver and initView, because both
     * use them.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        codeViewModel = requireActivity().obtainViewModel(ValidateCodeViewModel::class.java)
        loginViewModel = obtainViewModel(LoginViewModel::class.java)
        rxPermissions = RxPermissions(this)
        initObserver()
        initView()
    }

    /**
     * Every observer is tied to viewLifecycleOwner, so each is removed when the view is destroyed
     * and added again when it is recreated.
     */
    private fun initObserver() {
        codeViewModel.sendSmsSuccessFlag.observe(viewLifecycleOwner, Observer {
            // Navigates only when the flag is true and the code input window is not already
            // showing. The flag is then reset so that a re-registered observer, which gets the
            // last value again, does not navigate a second time.
            if (it && !codeViewModel.isInputCodeWindow()) {
                view?.also { view ->
                    Navigation.findNavController(view).navigate(
                        R.id.action_input_validate_code,
                        InputValidateCodeFragment.buildArgs("validateCodeLogin"))
                }
                codeViewModel.sendSmsSuccessFlag.value = false
            }
        })
        // Shows the code with a leading plus sign; for example, 86 becomes "+86".
        codeViewModel.internationalCode.observe(viewLifecycleOwner, Observer {code ->
            requireView().findViewById<TextView>(R.id.tvInternationalCode).text = "+" + code
        })

        // Calls markLoginSuccess on any emission, without checking the emitted value.
        loginViewModel.loginSuccessFlag.observe(viewLifecycleOwner, Observer {
            codeViewModel.markLoginSuccess()
        })

        // Navigates to the bind screen only if doWeChatLogin already stored auth info in
        // codeViewModel. The reset to false happens only while a view exists.
        loginViewModel.needWeChatBindFlag.observe(viewLifecycleOwner, Observer {
            view?.also { view ->
                if (it) {
                    if (codeViewModel.getWeChatAuthInfo() != null) {
                        Navigation.findNavController(view).navigate(R.id.action_we_chat_bind)
                    }
                    loginViewModel.needWeChatBindFlag.value = false
                }
            }
        })
    }

    /**
     * Landscape dialog: setDialogTheme gets 480 and the short screen side in dp minus 100; a 360
     * dp side gives 260. Unlike portrait, the privacy checkbox is hidden and the privacy state is
     * set to true.
     */
    private val dialogLandscapeConfig: JVerifyUIConfig
        get() {
            // The screen side is converted back to dp because the config takes dp-sized values; if
            // winWidth was never set, this is 0.
            val width = px2dip(this.context!!, winWidth)
            val logBtnOffsetY = 161
            val sloganOffsetY = 135
            val numberOffsetY = 104
            val privacyOffsetY = 15
            val builder = JVerifyUIConfig.Builder()
                .setDialogTheme(480, width - 100, 0, 0, false)
            builder.setLogoHidden(true)
            builder.setNumFieldOffsetY(numberOffsetY)
                .setNumberColor(Color.BLACK)
            builder.setNumberSize(22)
            builder.setSloganOffsetY(sloganOffsetY)
            builder.setSloganTextColor(-0x2f2f27)
            builder.setLogBtnOffsetY(logBtnOffsetY)
            builder.setPrivacyOffsetY(privacyOffsetY)
            builder.setCheckedImgPath("cb_chosen")
            builder.setUncheckedImgPath("cb_unchosen")
            builder.setNumberColor(-0xdddcd8)
            builder.setLogBtnImgPath("bg_login_shape")
            builder.setPrivacyState(true)
            builder.setLogBtnText("一键登录")
            builder.setLogBtnHeight(40)
            builder.setLogBtnWidth(250)
            builder.setAppPrivacyColor(-0x44433b, -0x766701)
            builder.setPrivacyText("登录即同意《", "", "", "》并授权获取本机号码")
            builder.setPrivacyCheckboxHidden(true)
            builder.setPrivacyTextCenterGravity(true)
            builder.setPrivacyTextSize(10)
            //获得一个LinearLayout布局
            val linearLayout = LinearLayout(this.context)
            val layoutParam = RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            layoutParam.setMargins(
                dp2px(20, this.context!!).toInt(),dp2px(
                    15, this.context!!
                ).toInt(), 0, 0)
            layoutParam.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE)
            layoutParam.layoutDirection = RelativeLayout.LAYOUT_DIRECTION_LTR
            linearLayout.layoutParams = layoutParam
            //添加标题图片
            val imageView = ImageView(this.context)
            //设置一个图片
            imageView.setImageResource(R.mipmap.icon_login_title)
            val textView = TextView(this.context)
            textView.text = "极光认证"
            textView.textSize = 19F
            textView.setTextColor(Color.BLACK)
            textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD))
            val imgParam = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            // Puts a 6 dp gap to the right of the title image.
            imgParam.setMargins(0, 0, dp2px(6, this.context!!).toInt(), 0)
            val textParam = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            linearLayout.addView(imageView, imgParam)
            builder.addCustomView(
                linearLayout
            ,false,null)
            //添加一个关闭按钮，在右上方
            val closeButton = ImageView(this.context)
            val closeButtonParam =
                RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
            val margin = dp2px(10, this.context!!).toInt()
            closeButtonParam.setMargins(
                0, margin, margin, 0)
            closeButtonParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE)
            closeButtonParam.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE)
            closeButton.layoutParams = closeButtonParam
            //设置关闭按钮图片
            closeButton.setImageResource(R.mipmap.icon_btn_close)
            builder.addCustomView(closeButton, true,
              null)
            return builder.build()
        }

    /**
     * Portrait dialog: setDialogTheme gets the short screen side in dp minus 60, and 300. The
     * privacy checkbox is visible, and privacy state is called again with false after the earlier
     * true.
     */
    private val dialogPortraitConfig: JVerifyUIConfig
        get() {
            val width = px2dip(this.context!!, winWidth)
            val logBtnOffsetY = 161
            val sloganOffsetY = 135
            val numberOffsetY = 104
            val privacyOffsetY = 15
            val builder = JVerifyUIConfig.Builder()
                .setDialogTheme(width - 60, 300, 0, 0, false)
            builder.setLogoHidden(true)
            builder.setNumFieldOffsetY(numberOffsetY)
                .setNumberColor(Color.BLACK)
            builder.setSloganOffsetY(sloganOffsetY)
            builder.setSloganTextColor(-0x2f2f27)
            builder.setLogBtnOffsetY(logBtnOffsetY)
            builder.setPrivacyOffsetY(privacyOffsetY)
            builder.setCheckedImgPath("cb_chosen")
            builder.setUncheckedImgPath("cb_unchosen")
            builder.setNumberColor(-0xdddcd8)
            builder.setLogBtnImgPath("bg_login_shape")
            builder.setPrivacyState(true)
            builder.setLogBtnText("一键登录")
            builder.setLogBtnHeight(40)
            builder.setLogBtnWidth(250)
            builder.setAppPrivacyColor(-0x44433b, -0x766701)
            builder.setPrivacyText("登录即同意《", "", "", "》并授权获取本机号码")
            builder.setPrivacyCheckboxHidden(false)
            builder.setPrivacyState(false)
            builder.setPrivacyTextCenterGravity(true)
            builder.setPrivacyTextSize(10)
            //获得一个LinearLayout布局
            val linearLayout = LinearLayout(this.context)
            val layoutParam = RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            // The header is centered horizontally and sits 50 dp below the top, rather than at the
            // top-left as in landscape.
            layoutParam.setMargins(
                0,dp2px(
                    50, this.context!!
                ).toInt(), 0, 0)
            layoutParam.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE)
            layoutParam.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE)
            layoutParam.layoutDirection = RelativeLayout.LAYOUT_DIRECTION_LTR
            linearLayout.layoutParams = layoutParam
            //添加标题图片
            val imageView = ImageView(this.context)
            //设置一个图片
            imageView.setImageResource(R.mipmap.icon_login_title)
            val textView = TextView(this.context)
            textView.text = "极光认证"
            textView.textSize = 19F
            textView.setTextColor(Color.BLACK)
            textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD))
            val imgParam = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            imgParam.setMargins(0, 0, dp2px(6, this.context!!).toInt(), 0)
            val textParam = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            linearLayout.addView(imageView, imgParam)
            builder.addCustomView(
                linearLayout
            ,false,null)
            //添加一个关闭按钮，在右上方
            val closeButton = ImageView(this.context)
            val closeButtonParam =
                RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
            // Gives the same 10 dp top and right margin for the close button as in landscape.
            val margin = dp2px(10, this.context!!).toInt()
            closeButtonParam.setMargins(
                0, margin, margin, 0)
            closeButtonParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE)
            closeButtonParam.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE)
            closeButton.layoutParams = closeButtonParam
            //设置关闭按钮图片
            closeButton.setImageResource(R.mipmap.icon_btn_close)
            builder.addCustomView(closeButton, true,
              null)
            return builder.build()
        }

    /**
     * Reads the checkbox afresh on every call and shows a toast when it is unchecked.
     * requireView() throws if the view is gone.
     */
    private fun checkPolicy(): Boolean {
        val checked = requireView().findViewById<AppCompatCheckBox>(R.id.cbProtocol).isChecked
        if (!checked) {
            Toast.makeText(this.context!!, "请先同意《用户政策》和《隐私协议》", Toast.LENGTH_SHORT).show()
        }
        return checked
    }

    override fun onDestroyView() {
        super.onDestroyView()
        Log.e("test","onDestroyView")
    }

    override fun onDestroy() {
        super.onDestroy()
        Log.e("test","onDestroy")
    }

    /**
     * Runs only while an activity is attached. The listener shows a progress dialog on start and
     * dismisses it on cancel, complete and error.
     */
    private fun doWeChatLogin() {
        activity?.also {
            loginViewModel.doWeChatAuth(it, object : UMAuthListener {
                override fun onCancel(platform: SHARE_MEDIA?, action: Int) {
                    ProgressDialogUtil.dismiss(context)
                    ToastUtil.show(getString(R.string.授权取消))
                }

                // A null data map only dismisses the progress dialog. Keys missing from the map
                // leave the matching bean fields null.
                override fun onComplete(platform: SHARE_MEDIA?, action: Int, data: MutableMap<String, String>?) {
                    ProgressDialogUtil.dismiss(context)
                    if (data != null) {
                        val weChatLoginBean = WeChatLoginBean()
                        weChatLoginBean.openid = data.get("openid")
                        weChatLoginBean.unionid = data.get("unionid")
                        weChatLoginBean.name = data.get("name")
                        weChatLoginBean.imageUrl = data.get("profile_image_url")
                        // The bean is stored before the login call, because the needWeChatBindFlag
                        // observer checks getWeChatAuthInfo before navigating to the bind screen.
                        codeViewModel.setWeChatAuthInfo(weChatLoginBean)
                        loginViewModel.loginByWeChat(weChatLoginBean, context)
                    }
                }

                // Shows a failure message and prints the stack trace only when a throwable is
                // supplied.
                override fun onError(platform: SHARE_MEDIA?, action: Int, throwable: Throwable?) {
                    ProgressDialogUtil.dismiss(context)
                    ToastUtil.show(getString(R.string.授权失败))
                    if (throwable != null) {
                        throwable.printStackTrace()
                    }
                }

                override fun onStart(platform: SHARE_MEDIA?) {
                    ProgressDialogUtil.showProgressDialog(context)
                }
            })
        }
    }

}
