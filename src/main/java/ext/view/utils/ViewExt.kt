package ext.view.utils

import android.content.res.ColorStateList
import android.widget.CompoundButton

/** Tints the button drawable (the radio circle) of a RadioButton or CheckBox. */
fun CompoundButton.setButtonColor(color: Int) {
    buttonTintList = ColorStateList.valueOf(color)
}
