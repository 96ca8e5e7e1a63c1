package shared.kitchen.core.recipe

import android.app.Activity
import core.data.common.note.DeleteDialog

/** Asks before a recipe is deleted; the caller deletes it in its confirm listener. */
class DeleteRecipeDialog(activity: Activity) : DeleteDialog(activity, "确定删除这道菜谱吗？") {

    fun setOnConfirmListener(listener: OnConfirmListener) {
        setOnDeleteListener(object : OnDeleteListener {
            override fun delete() = listener.onConfirm()
        })
    }

    interface OnConfirmListener {
        fun onConfirm()
    }
}
