/* Stand-in for the UMeng social SDK's platforms: only WeChat is used here. */
package com.umeng.socialize.bean

enum class SHARE_MEDIA {
    WEIXIN
}
