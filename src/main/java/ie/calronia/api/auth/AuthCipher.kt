package ie.calronia.api.auth

import android.util.Base64
import java.nio.charset.Charset

/**
 * Decodes Base64 strings that were XOR-ciphered with a key assembled from several parts.
 */
class AuthCipher {

    companion object Decoder {
        private val charset: Charset = Charset.forName("UTF-8")

        fun getEncodedSecret() : String {
            return "O|^xu%T2?_5"
        }

        // The key is the two secret parts around a fixed middle piece
        fun getKeyBytes(): ByteArray {
            // Order matters because masking is by byte position. Swapping head, middle or tail
            // changes every byte they cover.
            var s = SecretParts.head() + "<-8nj_y{SNs" + SecretParts.tail()

            return s.toByteArray(getCharset())
        }

        fun getCharset(): Charset {
            return charset
        }

        /**
         * Each decoded byte is XORed with the key byte at the same index. Bytes past the key's
         * length get a zero mask and pass through unchanged. Applying the same key twice restores
         * the input.
         */
        fun decode(encodedSecret: String): String {
            val keyBytes = getKeyBytes()
            val bytes = Base64.decode(encodedSecret, Base64.NO_PADDING or Base64.NO_WRAP)
            val decoded = ByteArray(bytes.size)
            var ix = 0
            for (b in bytes) {
                var mask: Byte = 0
                if (ix < keyBytes.size) {
                    mask = keyBytes.get(ix)
                }
                decoded[ix] = (b.toInt() xor mask.toInt()).toByte()
                ix++
            }
            return String(decoded, getCharset())
        }
    }

}
