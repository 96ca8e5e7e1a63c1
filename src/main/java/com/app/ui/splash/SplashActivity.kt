/*
 * Runs the launch screen. initData stores agreement links, then either starts the splash animation
 * at once or first shows the privacy dialog and waits for the user. Starting the animation also
 * requests account values and schedules goMain after a fixed delay on the shared handler, which
 * onDestroy clears. goMain opens the home screen and finishes the splash, and the back key is
 * swallowed during the wait.
 */
package com.app.ui.splash

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.KeyEvent
import android.view.View
import androidx.annotation.IdRes
import com.airbnb.lottie.LottieAnimationView
import com.client.main.HomeActivity
import com.app.ui.base.BaseLoadingActivity
import com.lf.camera.peachair.R
import com.app.core.MainApplication
import com.ny.key.AccountCallBack
import com.ny.key.KeyInfro
import core.config.privacy.PrivacySettings
import core.dialog.privacy.agreement.PrivacyDialogHelper
import core.network.api.RetrofitClient
import core.utils.common.ChannelUtils
import core.utils.common.LogUtils
import core.utils.common.SpUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SplashActivity : BaseLoadingActivity() {
    /**
     * Holds the delayed goMain post, and is kept as a field so onDestroy can cancel it.
     */
    val handler = Handler()
    private val goMainRunnable = Runnable {
        LogUtils.d("splash", "goMain")
        goMain()
    }
    private val viewCache = mutableMapOf<Int, View>()

    /**
     * initAgreements runs on every launch, before the agreement check, so the link keys are
     * written whichever branch follows.
     */
    override fun initData(savedInstanceState: Bundle?) {
        // 初始化协议地址
        initAgreements()

        // 是否已同意隐私协议
        if (PrivacySettings.isAgreed()) {
            startSplashAnimation()
        } else {
            PrivacyDialogHelper.show(this, object : PrivacyDialogHelper.OnAgreementListener {
                override fun onAgree() {
                    // The agreement is saved and initUmeng is called only on this path.
                    PrivacySettings.setAgreed(true)
                    (MainApplication.getInstance() as MainApplication).initUmeng()
                    startSplashAnimation()
                }

                override fun onDisagree() {
                    // Declining closes the splash without scheduling goMain, so the home screen is
                    // never opened.
                    finish()
                }
            })
        }


    }

    /**
     * Results arrive through the callback and are only written to SpUtils under appkey, ak and sk.
     * goMain does not wait for them.
     */
    private fun initAccount() {
        KeyInfro.getAcccount("YOUR_APP_ID", false, "examplecorp",
            object: AccountCallBack() {
                override fun jishuInfro(value: String?) {
                    super.jishuInfro(value)
                    SpUtils.put("appkey", value)
                }

                override fun zijieInfro(ak: String?, sk: String?) {
                    SpUtils.put("ak", ak)
                    SpUtils.put("sk", sk)
                }
            }
        )
    }

    private fun initAgreements() {
        val channel = ChannelUtils.getChannel(this)
        // Channels whose name contains baidu get four fixed links, and every other channel fetches
        // its links from the server.
        if (channel.contains("baidu")) {
            SpUtils.put(
                "privacy_agreement",
                "https://h5.examplecorp.example/protocol-config/YOUR_APP_ID/c55e20bd7edd4ae6b60df6ecd2096bcb.html"
            )
            SpUtils.put(
                "user_agreement",
                "https://h5.examplecorp.example/protocol-config/YOUR_APP_ID/90e83426c44f480fb96657a1ff2aebd1.html"
            )
            SpUtils.put(
                "sdk_list_agreement",
                "https://h5.examplecorp.example/protocol-config/YOUR_APP_ID/422d7ea39afe448898c771c2d5652ef5.html"
            )
            SpUtils.put(
                "detailed_list_agreement",
                "https://h5.examplecorp.example/protocol-config/YOUR_APP_ID/30e43258fc7541edb9b37721a28d9364.html"
            )

        } else {
            // This coroutine runs on the IO dispatcher in its own scope, not tied to this
            // activity, so it may finish after the splash has closed.
            CoroutineScope(Dispatchers.IO).launch {
                    try {
                        val response = RetrofitClient(1).getApiService().getProtocolList()
                        // Only a 200 code with non-null data is used. On any other response or any
                        // exception, the stored links stay as they were.
                        if (response.code == 200 && response.data != null) {
                            for (item in response.data) {
                                // Protocol types 1, 2, 7 and 8 are stored under the privacy, user,
                                // SDK list and detailed list keys. Other types and null items are
                                // ignored.
                                if (item?.protocolType == 1) {
                                    SpUtils.put(
                                        "privacy_agreement",
                                        item.protocolUrl
                                    )
                                }
                                if (item?.protocolType == 2) {
                                    SpUtils.put(
                                        "user_agreement",
                                        item.protocolUrl
                                    )
                                }
                                if (item?.protocolType == 7) {
                                    SpUtils.put(
                                        "sdk_list_agreement",
                                        item.protocolUrl
                                    )
                                }
                                if (item?.protocolType == 8) {
                                    SpUtils.put(
                                        "detailed_list_agreement",
                                        item.protocolUrl
                                    )
                                }
                            }
                        }
                    } catch (e: Exception) {

                    }
                }
        }
    }

    override fun initView() {}
    override fun getLayoutId(): Int {
        return R.layout.activity_splash
    }

    /**
     * Reached only once agreement is known, so the animation, the account request and the timer
     * never start before consent.
     */
    private fun startSplashAnimation() {
        findViewCached<LottieAnimationView>(R.id.sp_progress).setImageAssetsFolder("progress/images")
        findViewCached<LottieAnimationView>(R.id.sp_progress).setAnimation("progress/data.json")
        findViewCached<LottieAnimationView>(R.id.sp_progress).playAnimation()

        initAccount()
        // After 3000 ms goMain runs, unless onDestroy has removed the post first.
        handler.postDelayed(goMainRunnable, 3000)
    }

    fun goMain() {
        val intent = Intent(
            this,
            HomeActivity::class.java
        )
        // Clears any activities above an existing HomeActivity in the task. The extras mark the
        // launch with fromTag 1 and tag splash.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.putExtra("fromTag", 1)
        intent.putExtra("tag", "splash")
        startActivity(intent)
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Passing null removes every pending post on this handler, including goMainRunnable, so
        // goMain cannot fire after destruction.
        handler.removeCallbacksAndMessages(null)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Returning true consumes the back key, so the splash cannot be closed with back during
        // the wait.
        if (event.keyCode == KeyEvent.KEYCODE_BACK) { //监控/拦截/屏蔽返回键
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    private inline fun <reified T : View> findViewCached(
        @IdRes id: Int
    ): T {
        // Checks viewCache first and otherwise caches the result of findViewById. If the id is not
        // in the layout, the !! throws.
        return viewCache[id] as? T ?: findViewById<T>(id)?.also {
            viewCache[id] = it
        }!!
    }
}
