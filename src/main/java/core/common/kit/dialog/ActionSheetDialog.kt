/*
 * Builds the bottom sheet at construction: full width, wrapped height, pinned to the bottom. Each
 * action button dismisses first and then calls the listener set by setOnActionListener, while
 * cancel only dismisses.
 */
package core.common.kit.dialog

import android.app.Activity
import android.app.Dialog
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import com.lf.camera.peachair.R

/** Bottom sheet of the wardrobe's "+": pick a picture from the gallery or take a photo. */
class ActionSheetDialog(activity: Activity) : Dialog(activity, R.style.SelectDialog) {
    /**
     * Null until setOnActionListener runs; a tap before that just closes the sheet.
     */
    private var listener: OnActionListener? = null

    init {
        setContentView(R.layout.dialog_action_sheet)
        window?.setGravity(Gravity.BOTTOM)
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        findViewById<TextView>(R.id.tv_action_pick_picture).setOnClickListener {
            dismiss()
            listener?.onPickPicture()
        }
        findViewById<TextView>(R.id.tv_action_take_photo).setOnClickListener {
            dismiss()
            listener?.onTakePhoto()
        }
        findViewById<TextView>(R.id.tv_action_cancel).setOnClickListener { dismiss() }
    }

    fun setOnActionListener(listener: OnActionListener) {
        // A later call replaces the earlier listener.
        this.listener = listener
    }

    interface OnActionListener {
        fun onPickPicture()
        fun onTakePhoto()
    }
}
