/*
 * Fills the name and content fields from the given recipe, or leaves them empty for a new one. On
 * the sure button it checks the name, writes a copy to RecipeStore, calls the save listener and
 * closes.
 */
package shared.kitchen.core.recipe

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.widget.EditText
import com.lf.camera.peachair.R
import core.util.common.ToastUtil
import shared.util.core.TimeUtils

/** Adds a recipe, or edits the given one, and stores it on save. */
class RecipeEditDialog(activity: Activity, recipe: Recipe? = null) : Dialog(activity, R.style.BaseAlertDialog) {

    /**
     * Stays null until setOnSaveListener is called; saving still works without a listener.
     */
    private var saveListener: OnSaveListener? = null

    init {
        setContentView(R.layout.dialog_recipe_edit)
        val name = findViewById<EditText>(R.id.et_recipe_name)
        val content = findViewById<EditText>(R.id.et_recipe_content)
        name.setText(recipe?.name)
        content.setText(recipe?.content)
        findViewById<View>(R.id.tv_cancel).setOnClickListener { dismiss() }
        findViewById<View>(R.id.tv_sure).setOnClickListener {
            // isBlank also rejects a name made only of spaces, and the dialog stays open. The
            // content may be empty.
            if (name.text.isBlank()) {
                ToastUtil.show("请输入菜名")
                return@setOnClickListener
            }
            // Copying the given recipe keeps its id, so RecipeStore.save replaces it in place. A
            // new Recipe() gets a fresh UUID and is added at the end. The name is trimmed but the
            // content is not.
            RecipeStore.save(
                (recipe ?: Recipe()).copy(
                    name = name.text.toString().trim(),
                    content = content.text.toString(),
                    time = TimeUtils.currentTime()
                )
            )
            // Runs after the store write, so a listener that reloads from RecipeStore sees the
            // saved recipe.
            saveListener?.onSave()
            dismiss()
        }
    }

    fun setOnSaveListener(listener: OnSaveListener) {
        saveListener = listener
    }

    interface OnSaveListener {
        fun onSave()
    }
}
