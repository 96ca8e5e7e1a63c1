package lib.common.utils

import android.view.View

object DialogUtils {
    fun setOnClickListener(view: View, block: () -> Unit) = view.setOnClickListener { block() }

    /** A mainland mobile number: 11 digits starting 13 to 19. */
    fun isValidPhone(phone: String) = phone.matches(Regex("1[3-9]\\d{9}"))
}
