/*
 * One callback that receives a status name as a string.
 */
package core.data.common.note

interface OnStatusChangedListener {
    fun onStatusChanged(status: String)
}
