package ie.calronia.api.auth

import android.util.Base64
import org.json.JSONObject

/** A signed session token (header.payload.signature, each part Base64url): its claims, and the token itself as its text. */
class AuthSession(private val token: String) {

    fun getPayload(): JSONObject {
        val payload = token.split(".")[1]
        return JSONObject(String(Base64.decode(payload, Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)))
    }

    override fun toString(): String = token
}
