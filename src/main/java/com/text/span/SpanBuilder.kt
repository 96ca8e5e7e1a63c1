package com.text.span

import android.text.SpannableStringBuilder
import android.widget.TextView

/** Builds a text in pieces and puts it on the TextView with create(). */
class SpanBuilder private constructor(private val textView: TextView) {
    private val text = SpannableStringBuilder()

    fun append(part: CharSequence) {
        text.append(part)
    }

    fun create() {
        textView.text = text
    }

    companion object {
        fun with(textView: TextView) = SpanBuilder(textView)
    }
}
