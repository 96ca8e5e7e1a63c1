/*
 * Sets Glide's default request options for the whole app: low-RAM devices decode bitmaps as
 * RGB_565 and others as ARGB_8888, and hardware bitmaps are disallowed in both cases. Manifest
 * parsing is turned off, so Glide configuration comes from this annotated module and not from
 * manifest entries.
 */
package com.app.core

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.content.Context
import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.module.AppGlideModule
import com.bumptech.glide.request.RequestOptions

@GlideModule
class GlideConfig : AppGlideModule() {
    @SuppressLint("CheckResult")
    override fun applyOptions(context: Context, builder: GlideBuilder) {
        RequestOptions().run {
            applyRequestFormat(
                if ((context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).isLowRamDevice) DecodeFormat.PREFER_RGB_565
                else DecodeFormat.PREFER_ARGB_8888, builder
            )
        }
    }

    @SuppressLint("CheckResult")
    fun RequestOptions.applyRequestFormat(format: DecodeFormat, builder: GlideBuilder) {
        this.format(format)
        this.disallowHardwareConfig()
        builder.setDefaultRequestOptions(this)
    }

    override fun isManifestParsingEnabled(): Boolean {
        return false
    }
}
