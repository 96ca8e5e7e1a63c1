/*
 * Logs in by phone and SMS code through FeedbackRemoteDataSource. The get-code button asks for an
 * SMS of type "login". The login button sends phone, code and device info. On success it saves
 * phone and token through LoginHelper, sets result 200 and finishes. An error from either call is
 * shown as a toast of the exception's message.
 */
package com.app.ui.login

import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.EditText
import app.feedback.remote.FeedbackRemoteDataSource
import com.app.model.result.ApiResult
import com.app.ui.base.BaseActivity
import com.lf.camera.peachair.R
import core.util.common.LoginHelper
import core.util.common.ToastUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import lib.core.utils.DeviceUtils
import org.koin.android.ext.android.inject

/**
 * Phone and SMS code login. Success stores the login and finishes with result 200, which the
 * settings page (request 100) reads to show the masked phone.
 */
class LoginActivity : BaseActivity() {

    private val dataSource: FeedbackRemoteDataSource by inject()

    override fun getLayoutId(): Int = R.layout.activity_login

    override fun initData(savedInstanceState: Bundle?) {
        findViewById<View>(R.id.iv_back).setOnClickListener { finish() }
    }

    override fun initView() {
        val etPhone = findViewById<EditText>(R.id.et_login_phone)
        val etCode = findViewById<EditText>(R.id.et_login_code)
        findViewById<View>(R.id.tv_get_code).setOnClickListener {
            CoroutineScope(Dispatchers.Main).launch {
                when (val result = dataSource.getSMS(deviceInfo(), etPhone.text.toString().trim(), "login")) {
                    is ApiResult.Success -> ToastUtil.show("验证码已发送")
                    is ApiResult.Error -> ToastUtil.show(result.exception.message.toString())
                }
            }
        }
        findViewById<View>(R.id.tv_login).setOnClickListener {
            // The phone is read once at tap time, so the number sent is the same one saved on
            // success.
            val phone = etPhone.text.toString().trim()
            CoroutineScope(Dispatchers.Main).launch {
                when (val result = dataSource.login(deviceInfo(), phone, etCode.text.toString().trim())) {
                    is ApiResult.Success -> {
                        // A null token is saved as an empty string.
                        LoginHelper().save(phone, result.data.token.orEmpty())
                        setResult(200)
                        finish()
                    }
                    is ApiResult.Error -> ToastUtil.show(result.exception.message.toString())
                }
            }
        }
    }

    /**
     * Both calls send this map: the device id and Build.MODEL, empty when null.
     */
    private fun deviceInfo(): Map<String, Any> =
        mapOf("deviceId" to DeviceUtils.getDeviceId(), "model" to Build.MODEL.orEmpty())
}
