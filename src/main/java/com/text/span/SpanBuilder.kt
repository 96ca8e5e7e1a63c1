package com.text.span

import android.text.SpannableStringBuilder
import android.widget.TextView

/** Builds a text in pieces and puts it on the TextView with create(). */
class SpanBuilder private constructor(private val textView: TextView) {
    private val text = SpannableStringBuilder()

    fun append(part: CharSequence): SpanBuilder {
        text.append(part)
        return this
    }

    fun create(): CharSequence {
        textView.text = text
        return text
    }

    companion object {
        @JvmStatic
        fun with(textView: TextView) = SpanBuilder(textView)
    }
}
