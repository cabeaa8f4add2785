package ie.calronia.api.auth

/**
 * The outer parts of AuthCipher's key. They are not part of the code base: these reveal nothing.
 */
object SecretParts {
    fun head(): String = ""

    fun tail(): String = ""
}
