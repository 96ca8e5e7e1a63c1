package com.mitetro.qqoaisc.imagepicker

import android.app.Dialog
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.FragmentActivity
import com.bumptech.glide.Glide
import com.lf.camera.peachair.R
import core.data.common.note.Note
import core.data.common.note.NoteStore
import core.data.common.note.OnStatusChangedListener
import core.util.common.ToastUtil
import shared.util.core.TimeUtils

/**
 * Edits a note's text and picture in a dialog. Tapping the picture opens ImagePickerActivity,
 * whose result 9001 carries the path under "imageUri". Saving stores the note with today's date
 * and reports the note's status codes to the listener.
 */
object NoteEditor {

    fun open(activity: FragmentActivity, note: Note, listener: OnStatusChangedListener) {
        val dialog = Dialog(activity, R.style.BaseAlertDialog)
        dialog.setContentView(R.layout.dialog_note_editor)
        val image = dialog.findViewById<ImageView>(R.id.iv_note_image)
        val text = dialog.findViewById<EditText>(R.id.et_note_content)
        var path = note.imagePath
        text.setText(note.content)
        if (!path.isNullOrEmpty()) Glide.with(activity).load(path).into(image)
        // Registered without a lifecycle, so it can be made after the activity started; it is
        // dropped when the dialog closes.
        val picker = activity.activityResultRegistry.register(
            "note_editor_picture", ActivityResultContracts.StartActivityForResult()
        ) { result ->
            val picked = result.data?.getStringExtra("imageUri")
            if (result.resultCode == 9001 && picked != null) {
                path = picked
                Glide.with(activity).load(picked).into(image)
            }
        }
        image.setOnClickListener { picker.launch(Intent(activity, ImagePickerActivity::class.java)) }
        dialog.setOnDismissListener { picker.unregister() }
        dialog.findViewById<View>(R.id.tv_cancel).setOnClickListener { dialog.dismiss() }
        dialog.findViewById<View>(R.id.tv_sure).setOnClickListener {
            if (text.text.isBlank()) {
                ToastUtil.show("请输入内容")
                return@setOnClickListener
            }
            NoteStore.save(note.copy(imagePath = path, content = text.text.toString(), date = TimeUtils.currentTime()))
            dialog.dismiss()
            note.statusCodes.forEach { listener.onStatusChanged(it) }
        }
        dialog.show()
    }
}
