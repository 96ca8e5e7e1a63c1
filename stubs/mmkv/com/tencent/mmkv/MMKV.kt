// Stands in for Tencent's MMKV, whose native libraries do not load on the JVM: initialize creates
// the store's root folder and returns its path, as MMKV does.
package com.tencent.mmkv

import android.content.Context
import java.io.File

class MMKV {
    companion object {
        @JvmStatic
        fun initialize(context: Context): String {
            val root = File(context.filesDir, "mmkv")
            root.mkdirs()
            return root.absolutePath
        }
    }
}
