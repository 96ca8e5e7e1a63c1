/*
 * Implements the settings screen: each row's click handler opens a page, dialog or action, and
 * most run only after DialogUtils.checkAgreement calls them back. Login state is kept in SpUtils
 * keys. refreshLoginViews reads those keys, and they are rewritten on logout or after
 * LoginActivity returns request 100 with result 200. Account deletion needs two confirmations
 * (deleteDialog, then logoutDialog), and revoking consent needs one (cancelDialog). After
 * confirming, both paths post exitRunnable on handler for 3000 ms, which clears stored login,
 * permission, push and session data. The update check runs as a coroutine in scope and shows
 * UpdateDialog only for a newer server version.
 */
package com.app.ui.settings

import android.content.Intent
import android.graphics.Paint
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.annotation.RequiresApi
import androidx.appcompat.widget.AppCompatTextView

import com.google.gson.Gson
import com.app.ui.login.LoginActivity
import com.app.ui.activity.FeedbackActivity
import com.app.ui.base.BaseActivity
import com.net.response.CancelAccountResponse
import com.lf.camera.peachair.R
import com.data.bean.ConfigData
import com.data.bean.VersionInfo
import com.data.bean.ConfigRequest

import app.dialog.CancelAccountDialog
import app.dialog.RevokeConsentDialog
import core.dialog.common.UpdateDialog

import core.web.agreement.page.AgreementLauncher
import core.helper.common.DialogUtils
import core.network.api.ApiFactory
import core.privacy.permission.state.AppPermissions
import core.util.common.AppUtils
import core.util.common.ChannelUtils
import core.util.common.ClickUtils
import core.util.common.LoginHelper
import core.util.common.PushConfig
import core.util.common.SessionManager
import core.util.common.SpUtils
import core.util.common.StatusBarUtil
import core.util.common.ToastUtil
import core.util.common.VersionUtils

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

import org.jetbrains.anko.startActivity

class SettingsActivity : BaseActivity() {
    private val uiHandler = Handler(Looper.getMainLooper())
    /** The update check runs here and is cancelled with the screen. */
    private val scope = CoroutineScope(Dispatchers.Main)

    /**
     * Carries only the delayed exitRunnable; logoutUser empties this queue before clearing data.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * One shared instance for both confirm paths. If both post it, the first run's
     * removeCallbacksAndMessages drops the second queued entry, so the clear-out happens once.
     */
    private val exitRunnable = Runnable {
       logoutUser()
    }
    /**
     * The four dialogs are created on first use and then reused, but their confirm listeners are
     * set again before every show.
     */
    private var deleteDialog: CancelAccountDialog? = null
    private var logoutDialog: CancelAccountDialog? = null
    private var updateDialog: UpdateDialog? = null
    private var cancelDialog: RevokeConsentDialog? = null
    /**
     * The preference is written only inside the agreement callback; the checkbox itself is not
     * reset here when that callback does not run.
     */
    private fun onPersonCheckChanged(buttonView: CompoundButton, isChecked: Boolean) {
        DialogUtils.checkAgreement(this) {
            SpUtils.put("person_p", isChecked)
        }

    }

    /**
     * Left empty; all view setup happens in initData.
     */
    override fun initView() {
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_settings
    }


    /**
     * Removes pending callbacks first, then resets the stored permission to 0L and the granted
     * flag, disables push, and clears the LoginHelper data, the three login keys and the session.
     * It neither refreshes the views nor closes the screen.
     */
    private fun logoutUser() {
        handler.removeCallbacksAndMessages(null)
        SpUtils.put("permission", 0L)
        AppPermissions.setPermissionGranted(false)
        PushConfig.get().setEnabled("push", false)
        LoginHelper().clear()
        SpUtils.put("is_login", false)
        SpUtils.put("login_token", "")
        SpUtils.put("login_phone", "")
        SessionManager.get().clear()
    }

    override fun initData(savedInstanceState: Bundle?) {
        val rl: RelativeLayout = findViewById(R.id.rl_pro_top)
        StatusBarUtil.setTopPadding(this, rl)
        StatusBarUtil.setTransparentStatusBar(this)
        // Prefixes the installed version name, so a name of 1.2.0 shows as "V 1.2.0".
        findViewById<TextView>(R.id.tv_version).text =
            "V " + AppUtils.versionName()
        // Runs before the other handlers are set and also draws the current login state.
        setupLogoutItems()
        val frameLayout: FrameLayout = findViewById(R.id.fl_container)
        DialogUtils.loadBanner(this, frameLayout)
        val tvBa = findViewById<AppCompatTextView>(R.id.tv_ba)
        // OR keeps the paint's existing flags and only adds the underline.
        tvBa.paint.flags = tvBa.paint.flags or Paint.UNDERLINE_TEXT_FLAG
        ClickUtils.setOnClick(tvBa, object : ClickUtils.ClickListener {
            override fun onClick() {
                DialogUtils.checkAgreement(this@SettingsActivity) {
                    // This row passes a full address and 1 as the last argument, where the privacy
                    // and user-agreement rows pass a key and 0.
                    AgreementLauncher.open(
                        this@SettingsActivity,
                        "https://beian.miit.gov.cn/#/Integrated/recordQuery",
                        "备案",
                        1
                    )
                }
            }
        })
        // The back button is the one handler here that does not go through the agreement check.
        ClickUtils.setOnClick(findViewById(R.id.iv_back),object : ClickUtils.ClickListener{
            override fun onClick() {
                finish()
            }
        })
        ClickUtils.setOnClick(findViewById(R.id.rl_about), object : ClickUtils.ClickListener {
            override fun onClick() {
                DialogUtils.checkAgreement(
                    this@SettingsActivity
                ) { this@SettingsActivity.startActivity<AboutActivity>() }
            }
        })

        // The stored value is set before the listener is attached, so restoring the state does not
        // trigger a write back to SpUtils.
        findViewById<CheckBox>(R.id.cb_switch).isChecked =
            SpUtils.getBoolean("person_p")
        findViewById<CheckBox>(R.id.cb_switch).setOnCheckedChangeListener { buttonView: CompoundButton, isChecked: Boolean ->
            this.onPersonCheckChanged(
                buttonView,
                isChecked
            )
        }
        ClickUtils.setOnClick(findViewById(R.id.rl_ys), object : ClickUtils.ClickListener {
            override fun onClick() {
                DialogUtils.checkAgreement(this@SettingsActivity) {
                    AgreementLauncher.open(
                        this@SettingsActivity,
                        "privacy_agreement",
                        "隐私政策",
                        0
                    )
                }
            }
        })
        ClickUtils.setOnClick(findViewById(R.id.rl_xy), object : ClickUtils.ClickListener {
            override fun onClick() {
                DialogUtils.checkAgreement(this@SettingsActivity) {
                    AgreementLauncher.open(
                        this@SettingsActivity,
                        "user_agreement",
                        "用户协议",
                        0
                    )
                }
            }
        })
        // 意见反馈
        ClickUtils.setOnClick(findViewById(R.id.rl_fb), object : ClickUtils.ClickListener {
            override fun onClick() {
                DialogUtils.checkAgreement(this@SettingsActivity) {
                    this@SettingsActivity.startActivity<FeedbackActivity>()
                }
            }
        })

        // 版本更新
        ClickUtils.setOnClick(findViewById(R.id.rl_update), object : ClickUtils.ClickListener {
            override fun onClick() {
                DialogUtils.checkAgreement(this@SettingsActivity) { this@SettingsActivity.update() }
            }
        })
        ClickUtils.setOnClick(findViewById(R.id.rl_delete), object : ClickUtils.ClickListener {
            override fun onClick() {
                DialogUtils.checkAgreement(this@SettingsActivity) {
                    // The type-0 dialog only confirms intent; its confirm opens the type-1 dialog
                    // via showLogoutDialog, which starts the delayed clear-out.
                    if (deleteDialog == null) {
                        deleteDialog = CancelAccountDialog(
                            this@SettingsActivity,
                            0
                        )
                    }
                    deleteDialog!!.setConfirmListener(object : CancelAccountDialog.CancelAccountListener {
                        override fun onConfirm() {
                            this@SettingsActivity.showLogoutDialog()
                        }
                    })
                    deleteDialog!!.show()
                }
            }
        })
        ClickUtils.setOnClick(
            findViewById(R.id.rl_delete_user),
            object : ClickUtils.ClickListener {
                override fun onClick() {
                    DialogUtils.checkAgreement(this@SettingsActivity) {
                        if (cancelDialog == null) {
                            cancelDialog = RevokeConsentDialog(this@SettingsActivity)
                        }
                        // The listener is replaced on every click so the reused dialog always
                        // refers to the current handler state.
                        cancelDialog!!.setConfirmListener(object : RevokeConsentDialog.RevokeConsentListener {
                            override fun onConfirm() {
                                Toast.makeText(
                                    this@SettingsActivity,
                                    "已撤销协议，3s后将自动退出应用",
                                    Toast.LENGTH_SHORT
                                ).show()
                                // 3秒后清除本地登录和授权数据
                                handler.postDelayed(
                                    exitRunnable, 3000L
                                )
                            }
                        })
                        cancelDialog!!.show()
                    }
                }
            })
        ClickUtils.setOnClick(
            findViewById(R.id.rl_sdk),
            object : ClickUtils.ClickListener {
                override fun onClick() {
                    DialogUtils.checkAgreement(this@SettingsActivity) {
                        // This row and the next one call open with three arguments, unlike the
                        // rows above that pass a trailing int.
                        AgreementLauncher.open(
                            this@SettingsActivity,
                            "sdk_list_agreement",
                            "第三方SDK列表"
                        )
                    }
                }
            })

        ClickUtils.setOnClick(
            findViewById(R.id.rl_detailed),
            object : ClickUtils.ClickListener {
                override fun onClick() {
                    DialogUtils.checkAgreement(this@SettingsActivity) {
                        AgreementLauncher.open(
                            this@SettingsActivity,
                            "detailed_list_agreement",
                            "收集个人信息明示清单"
                        )
                    }
                }
            })
    }

    /**
     * Only request 100, used by both LoginActivity launches, combined with result 200 refreshes
     * the login views; any exception from the super call or the refresh is swallowed.
     */
    @RequiresApi(Build.VERSION_CODES.M)
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        try {
            super.onActivityResult(requestCode, resultCode, data)
            if (requestCode == 100 && resultCode == 200) {
                refreshLoginViews()
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Cancelling scope stops an update check still waiting on the network, so its toasts and
     * dialog do not run after the screen is gone.
     */
    override fun onDestroy() {
        super.onDestroy()
        uiHandler.removeCallbacksAndMessages(null)
        scope.cancel()
    }

    @RequiresApi(Build.VERSION_CODES.M)
    override fun onResume() {
        super.onResume()
    }

    /**
     * When logged in, the logout button clears only is_login, login_token and login_phone and
     * redraws. It does not touch permissions, push or the session the way logoutUser does. When
     * logged out, the same button opens LoginActivity with request 100.
     */
    fun setupLogoutItems() {
        refreshLoginViews()
        ClickUtils.setOnClick(findViewById(R.id.tv_logout), object : ClickUtils.ClickListener {
            override fun onClick() {
                DialogUtils.checkAgreement(this@SettingsActivity) {
                    if (DialogUtils.isLoggedIn()) {
                        SpUtils.put("is_login", false)
                        SpUtils.put("login_token", "")
                        SpUtils.put("login_phone", "")
                        refreshLoginViews()
                    } else {
                        startActivityForResult(
                            Intent(
                                this@SettingsActivity,
                                LoginActivity::class.java
                            ),
                            100
                        )
                    }
                }
            }
        })
        ClickUtils.setOnClick(findViewById(R.id.im_photo), object : ClickUtils.ClickListener {
            override fun onClick() {
                // Taps on the avatar are ignored while logged in, before any agreement check runs.
                if (DialogUtils.isLoggedIn()) return
                DialogUtils.checkAgreement(this@SettingsActivity) {
                    startActivityForResult(
                        Intent(
                            this@SettingsActivity,
                            LoginActivity::class.java
                        ),
                        100
                    )
                }
            }
        })
    }

    /**
     * The masked phone is shown only when a stored phone exists. A logged-in user with an empty
     * login_phone keeps whatever text tv_phone already had, while logout always resets it.
     */
    private fun refreshLoginViews() {
        if (DialogUtils.isLoggedIn()) {
            findViewById<AppCompatTextView>(R.id.tv_logout).visibility = View.VISIBLE
            if (!(SpUtils.getString("login_phone").isNullOrEmpty())) {
                findViewById<TextView>(R.id.tv_phone).text =
                    DialogUtils.maskPhone(SpUtils.getString("login_phone"))
            }
        } else {
            findViewById<TextView>(R.id.tv_phone).text = "点击头像登录"
            findViewById<AppCompatTextView>(R.id.tv_logout).visibility = View.GONE
        }
    }

    /**
     * 个人信息清除
     */
    fun showLogoutDialog() {
        // Type 1 is the final confirmation in the deletion flow; reaching it requires confirming
        // the type-0 dialog first.
        if (logoutDialog == null) {
            logoutDialog =
                CancelAccountDialog(
                    this, 1
                )
        }
        logoutDialog!!.setConfirmListener(object : CancelAccountDialog.CancelAccountListener {
            override fun onConfirm() {
                Toast.makeText(
                    this@SettingsActivity,
                    "已注销，3s后将自动退出应用",
                    Toast.LENGTH_SHORT
                ).show()
                // 3秒后清除本地登录和授权数据
                handler.postDelayed(
                    exitRunnable, 3000L
                )
            }
        })
        logoutDialog!!.show()
    }

    /**
     * Sends a ConfigRequest with the app source, the channel and the version config key. A failed
     * call gives its own failure toast. A non-200 code, null data, an empty configValue, a status
     * other than 1 or any later exception all give the up-to-date toast, while a null parse result
     * or a missing versionId end silently.
     */
    fun update() {
        val bean =
            ConfigRequest()
        bean.appSource = "tqxjC"
        bean.channelName = ChannelUtils.getChannel(this)
        bean.configKey = "version_message_info"
        scope.launch {
            // return@launch leaves only this coroutine, so no response handling follows a failed
            // call.
            val response: CancelAccountResponse<ConfigData> = try {
                ApiFactory(1)
                    .create().checkUpdate(bean)
            } catch (e: Exception) {
                ToastUtil.show("检查更新失败")
                return@launch
            }
            try {
                val data = response.data
                if (response.code != 200 || data == null) {
                    ToastUtil.show("您已是最新版本")
                    return@launch
                }
                val configValue = data.configValue
                if (configValue.isNullOrEmpty()) {
                    ToastUtil.show("您已是最新版本")
                    return@launch
                }
                // The JSON is parsed before status is checked, so with status 0 a malformed
                // configValue throws into the outer catch and still shows the up-to-date toast.
                val updateData: VersionInfo? =
                    Gson().fromJson(
                        data.configValue,
                        VersionInfo::class.java
                    )
                if (data.status != 1) {
                    ToastUtil.show("您已是最新版本")
                    return@launch
                }
                if (updateData == null) return@launch
                val newVersion = updateData.versionId ?: return@launch

                // The installed name goes first and the server's versionId second. For 1.0.0
                // against 1.1.0, a true result builds the dialog; otherwise the up-to-date toast
                // shows.
                if (VersionUtils.isNewerVersion(
                    AppUtils.versionName(), newVersion)
                ) {
                    // Any null body, url or mustUpdate throws on the !! and lands in the catch
                    // below, so the user sees the up-to-date toast instead of a dialog.
                    updateDialog = UpdateDialog(
                        this@SettingsActivity,
                        newVersion,
                        updateData.versionBody!!,
                        updateData.downloadUrl!!,
                        updateData.mustUpdate!!
                    )
                    updateDialog!!.show()
                } else {
                    ToastUtil.show("您已是最新版本")
                }
            } catch (e: Exception) {
                ToastUtil.show("您已是最新版本")
            }
        }
    }
}
