/*
 * Sets up shared services for each process start and tracks the current activity. onCreate fills
 * the companion's context holder, starts MMKV, and on Android P and later gives each non-main
 * process its own WebView data directory. Only the process whose name equals appId goes on to
 * start Koin, observe the process lifecycle, record the channel and, when analytics consent is
 * granted, start Umeng. Activity callbacks are registered inside initUmeng, so ActivityTracker's
 * current-activity and removal updates happen only after consent-gated setup.
 */
package com.app.core

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.webkit.WebView
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.multidex.MultiDex
import com.tencent.mmkv.MMKV
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure
import common.config.privacy.state.AnalyticsConsent
import common.di.module.koinModules
import common.util.helper.ActivityTracker
import common.util.helper.ChannelUtils
import common.util.helper.SpUtils
import org.koin.android.ext.koin.androidContext
import org.koin.android.ext.koin.androidLogger
import org.koin.core.context.startKoin
import org.koin.core.logger.Level
import java.io.BufferedReader
import java.io.File
import java.io.FileReader
import kotlin.properties.Delegates

class MainApplication : Application(), LifecycleObserver, Application.ActivityLifecycleCallbacks {
    override fun attachBaseContext(base: Context) {
        // MultiDex.install needs the attached base context and has to run before onCreate loads
        // classes from secondary dex files.
        super.attachBaseContext(base)
        // 在这里进行 Multi-Dex 的初始化
        MultiDex.install(base)
    }
    /**
     * Writes the channel from ChannelUtils under the "cpt_chl" key each time the main process
     * starts.
     */
    fun reportChannel() {
        //记录渠道
        SpUtils.putString("cpt_chl", ChannelUtils.getChannel(this))
    }

    fun initUmeng() {
        /**
         * 以下为umeng统计相关
         */
        UMConfigure.preInit(this, "YOUR_UMENG_APPKEY", ChannelUtils.getChannel(this))
        // preInit is called before init with the same key and channel; the last init argument is
        // an empty push secret.
        UMConfigure.init(
            this, "YOUR_UMENG_APPKEY", ChannelUtils.getChannel(this),
            UMConfigure.DEVICE_TYPE_PHONE, ""
        )
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO)
        //多进程时使用
        UMConfigure.setProcessEvent(true)
        // This registration is reached only when consent is granted, so the activity callbacks
        // below stay inactive otherwise.
        registerActivityLifecycleCallbacks(this)

    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityDestroyed(activity: Activity) {
        ActivityTracker.getInstance().removeActivity(activity)
    }

    override fun onActivityPaused(activity: Activity) {}
    /**
     * Each resumed activity becomes ActivityTracker's current one; destroyed ones are removed
     * above.
     */
    override fun onActivityResumed(activity: Activity) {
        ActivityTracker.getInstance().setCurrentActivity(activity)
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onCreate() {
        super.onCreate()
        // Assigned first so that secondary processes, which return early below, still have the
        // holder filled.
        CONTEXT = applicationContext
        MMKV.initialize(this) //mmkv初始化
        // From API 28, WebView data directories can't be shared between processes, so each
        // non-main process uses its process name as a suffix.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val processName = getProcessName(this)
            if (packageName != processName) {
                WebView.setDataDirectorySuffix(processName!!)
            }
        }
        // If the process name is null or differs from appId, onCreate stops here: that process
        // gets MMKV and the context holder but no Koin, channel record or analytics.
        if (!TextUtils.equals(appId, getProcessName(this))) {
            return
        }

        //koin
        startKoin {
            androidLogger(Level.INFO)
            androidContext(this@MainApplication)
            modules(koinModules)
        }
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
        reportChannel()
        if (AnalyticsConsent.isGranted()) {
            initUmeng()
        }
    }

    companion object ContextHolder {
        /**
         * Delegates.notNull throws IllegalStateException if this is read before onCreate assigns
         * it.
         */
        var CONTEXT: Context by Delegates.notNull()

        fun getInstance(): Context = CONTEXT
    }

    /**
     * Compared with the current process name to decide whether main-process setup runs.
     */
    val appId: String
        get() = "com.lf.camera.peachair"

    /**
     * Reads the first line of /proc/self/cmdline and trims every character at or below space from
     * both ends, which includes NUL padding (code 0). An empty file or a read failure falls into
     * the catch and yields null.
     */
    fun getProcessName(context: Context?): String? {
        try {
            val processName: CharSequence = BufferedReader(
                FileReader(
                    File("/proc/self/cmdline")
                )
            ).use { it.readLine() }
            // 去除首尾空白字符
            var endTrim = processName.length - 1
            var startTrim = 0
            var startFound = false
            // Leading characters are skipped first, then trailing ones; an all-blank name leaves
            // startTrim past endTrim and yields "".
            while (startTrim <= endTrim) {
                val isBlank =
                    processName[if (!startFound) startTrim else endTrim].code <= ' '.code
                if (!startFound) {
                    if (!isBlank) {
                        startFound = true
                        continue
                    } else {
                        startTrim++
                    }
                } else {
                    if (!isBlank) break
                    endTrim--
                }
            }
            // Example: "app" plus one trailing NUL has length 4; startTrim stays 0, endTrim drops
            // from 3 to 2, so subSequence(0, 3) returns "app".
            return processName.subSequence(startTrim, endTrim + 1).toString()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

}
