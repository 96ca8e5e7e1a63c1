package core.ui.widget.dialog.loading

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import com.lf.camera.peachair.R

/**
 * The saving indicator that the crop screen shows once its files are written. As the work is done
 * by then, it closes itself a second after each show, and closing it closes the screen it is shown on.
 */
class LoadingDialog(private val owner: Context) : Dialog(owner, R.style.SelectDialog) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_saving)
    }

    override fun onStart() {
        super.onStart()
        window!!.decorView.postDelayed({ dismiss() }, 1000)
    }

    override fun onStop() {
        super.onStop()
        (owner as? Activity)?.finish()
    }
}
