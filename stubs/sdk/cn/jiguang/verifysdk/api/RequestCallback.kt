/* Stand-in for the JiGuang verification SDK's result callback of init. */
package cn.jiguang.verifysdk.api

interface RequestCallback<T> {
    fun onResult(code: Int, msg: T?)
}
