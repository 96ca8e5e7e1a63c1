package core.ai.cartoon.request

interface RequestCallback {
    fun onSuccess(str: String?)
    fun error()
}
