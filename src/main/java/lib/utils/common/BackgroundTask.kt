package lib.utils.common

import android.os.Handler
import android.os.Looper
import kotlin.concurrent.thread

/**
 * Runs a block on its own thread. Then, on the main thread, onSuccess or onError (with what the
 * block threw, errors included) runs, and onFinish after either. They are posted to the main
 * thread, so callbacks set right after execute returns are in place by then.
 */
class BackgroundTask private constructor() {
    private var success: (() -> Unit)? = null
    private var error: ((Throwable) -> Unit)? = null
    private var finish: (() -> Unit)? = null

    fun onSuccess(block: () -> Unit) {
        success = block
    }

    fun onError(block: (Throwable) -> Unit) {
        error = block
    }

    fun onFinish(block: () -> Unit) {
        finish = block
    }

    companion object {
        fun execute(block: () -> Unit): BackgroundTask {
            val task = BackgroundTask()
            val main = Handler(Looper.getMainLooper())
            thread {
                val failure = try {
                    block()
                    null
                } catch (e: Throwable) {
                    e
                }
                main.post {
                    if (failure == null) task.success?.invoke() else task.error?.invoke(failure)
                    task.finish?.invoke()
                }
            }
            return task
        }
    }
}
