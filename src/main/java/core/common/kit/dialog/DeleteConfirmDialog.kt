package core.common.kit.dialog

import android.app.Activity
import core.data.common.note.DeleteDialog

/** Asks before a piece of clothing is deleted; confirming runs the listener. */
class DeleteConfirmDialog(activity: Activity) : DeleteDialog(activity, "确定删除这件衣物吗？") {

    fun setOnDeleteListener(listener: OnDeleteListener) {
        setOnDeleteListener(object : DeleteDialog.OnDeleteListener {
            override fun delete() = listener.delete()
        })
    }

    interface OnDeleteListener {
        fun delete()
    }
}
