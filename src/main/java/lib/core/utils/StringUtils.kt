/*
 * True for a null or zero-length sequence; whitespace counts as content.
 */
package lib.core.utils

object StringUtils {
    @JvmStatic
    fun isEmpty(s: CharSequence?): Boolean = s == null || s.isEmpty()
}
