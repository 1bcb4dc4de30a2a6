/*
 * Holds a request body as one byte array, built from a string's UTF-8 bytes or from their gzip
 * compression, and writes it unchanged to the OkHttp sink. contentLength reads the same array, so
 * the reported length matches what is written.
 */
package lorriren.model.api.request;

import com.ss.android.common.util.MiscHelpers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.zip.GZIPOutputStream;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.BufferedSink;

public class ZipRequestBody extends RequestBody {

    private static final MediaType CONTENT_TYPE = MediaType.parse("application/zip");

    private byte[] body;

    public ZipRequestBody() {
        super();
        // Starting with an empty array lets contentLength and writeTo work before any setBody
        // call, giving a zero-length body.
        body = new byte[0];
    }

    public ZipRequestBody(String origBody) {
        super();
        setBody(origBody, true);
    }

    protected void setBody(String origBody, boolean compressed) {
        try {
            if (compressed) {
                body = compress(origBody);
            } else {
                body = origBody.getBytes("UTF-8");
            }
        } catch (UnsupportedEncodingException e) {
            // The exception is only printed, and body keeps its prior value.
            e.printStackTrace();
        }
    }

    /**
     * Stores the given array as it is, with no compression.
     */
    public void setBody(byte[] body) {
        this.body = body;
    }

    @Override
    public MediaType contentType() {
        return CONTENT_TYPE;
    }

    @Override
    public long contentLength() throws IOException {
        return body.length;
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        sink.write(body);
    }

    private static byte[] compress(String str) {
        ByteArrayOutputStream out = null;
        try {
            byte[] origBytes = str.getBytes("UTF-8");
            out = new ByteArrayOutputStream();
            OutputStream zip = new GZIPOutputStream(out);
            zip.write(origBytes);
            // The gzip stream must be closed before toByteArray so that the compressed data and
            // the gzip trailer are flushed into out.
            zip.close();
            return out.toByteArray();
        } catch (Throwable err) {
            err.printStackTrace();
        } finally {
            MiscHelpers.closeQuietly(out);
        }
        // Reached only after an exception was caught, so a failed compression yields an empty
        // body.
        return new byte[0];
    }
}
