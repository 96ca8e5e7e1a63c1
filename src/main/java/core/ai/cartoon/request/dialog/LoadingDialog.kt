package core.ai.cartoon.request.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import com.lf.camera.peachair.R

/** Shown while an AI effect is being made; it cannot be cancelled by the user. */
class LoadingDialog(context: Context) : Dialog(context, R.style.SelectDialog) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_ai_loading)
        setCancelable(false)
    }
}
