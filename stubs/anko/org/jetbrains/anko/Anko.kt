// Stands in for Anko (org.jetbrains.anko), which is not served here: startActivity with extras and
// the colour-resource properties that the app calls.
package org.jetbrains.anko

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView

inline fun <reified T : android.app.Activity> Context.startActivity(vararg params: Pair<String, Any?>) =
    startActivity(createIntent(this, T::class.java, params))

// The app passes only Int extras.
fun <T> createIntent(context: Context, clazz: Class<out T>, params: Array<out Pair<String, Any?>>): Intent {
    val intent = Intent(context, clazz)
    for ((key, value) in params) intent.putExtra(key, value as Int)
    return intent
}

var TextView.textColorResource: Int
    get() = throw UnsupportedOperationException("textColorResource has no getter")
    set(value) = setTextColor(context.getColor(value))

var View.backgroundColorResource: Int
    get() = throw UnsupportedOperationException("backgroundColorResource has no getter")
    set(value) = setBackgroundColor(context.getColor(value))
