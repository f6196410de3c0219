/* Stand-in for the JiGuang verification SDK's result listener of loginAuth. */
package cn.jiguang.verifysdk.api

interface VerifyListener {
    fun onResult(code: Int, content: String?, operator: String?)
}
