/*
 * Holds the WeChat profile that LoginViewModel posts to login/wechat.
 */
package com.dorronor.common.model

/**
 * 微信授权得到的用户信息
 */
class WeChatLoginBean {
    var openid: String? = null
    var unionid: String? = null
    var name: String? = null
    var imageUrl: String? = null
}
