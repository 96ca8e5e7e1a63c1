package com.widget.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

/**
 * A progress spinner with a line of text, shown while the page works.
 */
class LoadingDialog : DialogFragment() {
    @StringRes
    private var textRes = 0
    private var textView: TextView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val padding = (24 * resources.displayMetrics.density).toInt()
        textView = TextView(requireContext()).apply { setText(textRes) }
        return LinearLayout(requireContext()).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            setPadding(padding, padding, padding, padding)
            addView(ProgressBar(context))
            addView(textView)
        }
    }

    /** Shows the dialog with the given text, or changes the text if it is already shown. */
    fun show(manager: FragmentManager, @StringRes resId: Int, cancelable: Boolean) {
        textRes = resId
        isCancelable = cancelable
        if (isAdded) textView?.setText(resId) else show(manager, "loading")
    }

    companion object {
        @JvmStatic
        fun newInstance() = LoadingDialog()
    }
}
