package ie.calronia.ptsbandroid.base.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes an exported file into the device's public Downloads folder (the write-storage
 * permission is asked for first) and gives its content URI, through the app's file provider, for
 * a viewer in another app. The same name gives the same
 * file, so a writer created again later finds the file written before.
 */
public class CsvFileWriter {

    private final Context context;
    private final File directory;
    private File file;
    private OutputStream outputStream;

    private CsvFileWriter(Context context, File directory) {
        this.context = context;
        this.directory = directory;
    }

    public static CsvFileWriter create(Context context) {
        return new CsvFileWriter(context, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS));
    }

    public void setFileName(String fileName) {
        file = new File(directory, fileName);
    }

    /** Opens the file for writing, replacing what it held; mimeType names the content written. */
    public OutputStream openOutputStream(String mimeType) throws IOException {
        if (!directory.isDirectory() && !directory.mkdirs()) {
            throw new IOException("No folder " + directory + " for " + mimeType);
        }
        outputStream = new FileOutputStream(file);
        return outputStream;
    }

    public Uri getUri() {
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }

    /** Closes the file if it is still open. */
    public void close() {
        if (outputStream != null) {
            try {
                outputStream.close();
            } catch (IOException e) {
                Logger.error(this, e.getMessage(), e);
            }
            outputStream = null;
        }
    }
}
