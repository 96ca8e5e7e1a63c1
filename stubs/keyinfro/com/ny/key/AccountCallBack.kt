// Stands in for the key SDK's callback (com.ny.key.AccountCallBack): it receives the app's keys.
package com.ny.key

open class AccountCallBack {
    open fun jishuInfro(value: String?) {}

    open fun zijieInfro(ak: String?, sk: String?) {}
}
