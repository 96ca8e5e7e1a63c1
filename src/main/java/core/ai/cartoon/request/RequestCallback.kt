/*
 * AiRequestBuilder calls exactly one of these, on the main thread.
 */
package core.ai.cartoon.request

interface RequestCallback {
    fun onSuccess(base64Image: String?)
    fun error()
}
