package ie.calronia.ptsbandroid.base.utils

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import android.webkit.MimeTypeMap
import java.io.File
import java.io.FileNotFoundException
import java.io.InputStream

/** Checks on a document the user picked or captured before it is uploaded. */
object FileUtils {

    private const val MAX_PDF_BYTES = 5L * 1024 * 1024
    private const val MAX_IMAGE_BYTES = 10L * 1024 * 1024

    private fun open(ctx: Context, uri: Uri): InputStream =
        if (uri.scheme == null || uri.scheme == "file") File(uri.path!!).inputStream()
        else ctx.contentResolver.openInputStream(uri) ?: throw FileNotFoundException(uri.toString())

    /** The file's size in bytes (0 when it cannot be read). */
    @JvmStatic
    fun getFileSize(ctx: Context, uri: Uri): Long {
        if (uri.scheme == null || uri.scheme == "file") return File(uri.path!!).length()
        ctx.contentResolver.query(uri, arrayOf(OpenableColumns.SIZE), null, null, null)?.use {
            if (it.moveToFirst() && !it.isNull(0)) return it.getLong(0)
        }
        return try { open(ctx, uri).use { it.readBytes().size.toLong() } } catch (e: Exception) { 0 }
    }

    /** A PDF may be up to 5 MB, an image up to 10 MB. */
    @JvmStatic
    fun isFileSizeAllowed(ctx: Context, ext: String, uri: Uri?): Boolean {
        if (uri == null) return false
        val size = getFileSize(ctx, uri)
        return size > 0 && size <= if (ext.contains("pdf")) MAX_PDF_BYTES else MAX_IMAGE_BYTES
    }

    /** The extension the file's type or name gives, in lower case ("pdf", "jpg"), or null. */
    @JvmStatic
    fun getFileExtension(ctx: Context, uri: Uri?): String? {
        if (uri == null) return null
        val type = if (uri.scheme == null || uri.scheme == "file") null else ctx.contentResolver.getType(uri)
        val ext = type?.let { MimeTypeMap.getSingleton().getExtensionFromMimeType(it) }
            ?: MimeTypeMap.getFileExtensionFromUrl(uri.toString()).takeIf { it.isNotEmpty() }
            ?: uri.lastPathSegment?.substringAfterLast('.', "")?.takeIf { it.isNotEmpty() }
        return ext?.lowercase()?.let { if (it == "jpeg") "jpg" else it }
    }

    /** A copy of the document in the app's cache, as a file Uri that can be read by its path. */
    @JvmStatic
    @Throws(FileNotFoundException::class)
    fun getFileFromUri(ctx: Context, uri: Uri?): Uri {
        if (uri == null) throw FileNotFoundException("No document")
        val copy = File(ctx.cacheDir, "upload_document." + (getFileExtension(ctx, uri) ?: "bin"))
        try {
            open(ctx, uri).use { input -> copy.outputStream().use { input.copyTo(it) } }
        } catch (e: FileNotFoundException) {
            throw e
        } catch (e: Exception) {
            throw FileNotFoundException(e.message)
        }
        return Uri.fromFile(copy)
    }

    /** True when the file does not start the way its type must (PDF "%PDF-", JPEG FF D8 FF). */
    @JvmStatic
    fun isFileCorrupted(ctx: Context, ext: String, uri: Uri): Boolean {
        val head = try { open(ctx, uri).use { it.readNBytes(5) } } catch (e: Exception) { return true }
        return when {
            ext.contains("pdf") -> !String(head, Charsets.US_ASCII).startsWith("%PDF-")
            ext.contains("jpg") -> head.size < 3 || head[0] != 0xFF.toByte() || head[1] != 0xD8.toByte() || head[2] != 0xFF.toByte()
            else -> true
        }
    }
}
