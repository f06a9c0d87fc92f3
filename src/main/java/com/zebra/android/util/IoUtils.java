/*
 * Small stream helpers: closing Closeables and Cursors quietly, copying a stream through a buffer,
 * and reading a whole stream into a byte array or a String. toByteArray and readToString close the
 * stream passed in, while copy leaves both streams open and only flushes the output.
 */
package com.zebra.android.util;

import android.database.Cursor;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringWriter;

public class IoUtils {

    static final int BUFFER_SIZE = 8192;

    private IoUtils() {
    }

    /**
     * A null argument is ignored. Any Throwable from close, Errors included, is swallowed, so this
     * can sit in a finally block without replacing an earlier exception.
     */
    public static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Same quiet-close behaviour for a Cursor.
     */
    public static void closeQuietly(Cursor cursor) {
        try {
            if (cursor != null) {
                cursor.close();
            }
        } catch (Throwable ignored) {
        }
    }

    public static void copy(InputStream is, OutputStream os) throws IOException {
        copy(is, os, BUFFER_SIZE);
    }

    /**
     * bufferSize must be positive. Each pass writes exactly the count just read, until read
     * returns -1.
     */
    public static void copy(InputStream is, OutputStream os, int bufferSize) throws IOException {
        byte[] buf = new byte[bufferSize];
        for (int len; (len = is.read(buf)) != -1; ) {
            os.write(buf, 0, len);
        }
        os.flush();
    }

    /**
     * Returns null for a null stream. The finally block closes the input even when reading throws,
     * so the caller's stream is closed either way.
     */
    public static byte[] toByteArray(InputStream in) throws Exception {
        byte[] result = null;
        if (in != null) {
            ByteArrayOutputStream output = null;
            try {
                output = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int n = 0;
                while (-1 != (n = in.read(buffer))) {
                    output.write(buffer, 0, n);
                }
                result = output.toByteArray();
            } finally {
                IoUtils.closeQuietly(in);
                IoUtils.closeQuietly(output);
            }
        }
        return result;
    }

    /**
     * Decodes with the platform default charset, since the InputStreamReader is built without one.
     * On IOException the trace is printed and null is returned rather than partial text.
     */
    public static String readToString(InputStream is) {
        String result = null;
        InputStreamReader reader = null;
        try {
            StringWriter writer = new StringWriter();
            char[] buffer = new char[1024];
            reader = new InputStreamReader(is);
            int n = 0;
            while (-1 != (n = reader.read(buffer))) {
                writer.write(buffer, 0, n);
            }
            result = writer.toString();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(reader);
        }
        return result;
    }
}
