/*
 * Returns the channel name that common.util.helper.ChannelUtils reads from the given context.
 */
package core.util.common

import android.content.Context

object ChannelUtils {
    @JvmStatic
    fun getChannel(context: Context): String = common.util.helper.ChannelUtils.getChannel(context)
}
