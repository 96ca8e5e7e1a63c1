/*
 * Writes the three login keys together, or resets them, in the shared preferences file; each put
 * applies on its own.
 */
package core.util.common

/** The stored login: "is_login", "login_token" and "login_phone". */
class LoginHelper {
    fun save(phone: String, token: String) {
        SpUtils.put("is_login", true)
        SpUtils.put("login_token", token)
        SpUtils.put("login_phone", phone)
    }

    fun clear() {
        // Clearing stores false and empty strings rather than removing the keys.
        SpUtils.put("is_login", false)
        SpUtils.put("login_token", "")
        SpUtils.put("login_phone", "")
    }
}
