/*
 * Encodes standard Base64. Decoding uses the MIME decoder, which tolerates line breaks, and a null
 * string decodes to an empty array.
 */
package core.util.helper

import java.util.Base64

object Base64Utils {
    fun encode(bytes: ByteArray): String = Base64.getEncoder().encodeToString(bytes)

    fun decode(str: String?): ByteArray = Base64.getMimeDecoder().decode(str ?: "")
}
