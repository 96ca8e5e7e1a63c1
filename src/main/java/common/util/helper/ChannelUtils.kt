package common.util.helper

import android.content.Context
import android.content.pm.PackageManager

object ChannelUtils {
    /**
     * The distribution channel from the manifest's application meta-data "CHANNEL", or "official"
     * when the manifest names none.
     */
    @JvmStatic
    fun getChannel(context: Context): String {
        val info = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
        return info.metaData?.get("CHANNEL")?.toString() ?: "official"
    }
}
