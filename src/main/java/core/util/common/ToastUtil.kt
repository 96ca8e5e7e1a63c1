package core.util.common

import android.widget.Toast
import com.app.core.MainApplication

/** Toasts on the application context; the ToastUtil of every other package shows through here. */
object ToastUtil {
    fun show(msg: String) = showShort(msg)

    fun showShort(msg: String) = toast(msg, Toast.LENGTH_SHORT)

    fun showLong(msg: String) = toast(msg, Toast.LENGTH_LONG)

    private fun toast(msg: String, duration: Int) =
        Toast.makeText(MainApplication.CONTEXT, msg, duration).show()
}
