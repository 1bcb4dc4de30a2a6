/*
 * Keeps device identifiers as one JSON object that is DES-encrypted, Base64-encoded and stored in
 * a single file under cacheDir on external storage. Reads go through loadValue, which answers from
 * the in-memory JSONObject once it is loaded and otherwise reads and decrypts the file under an
 * exclusive file lock. On its first change, cacheString posts a DelayedSaveRunnable to the main
 * looper one second later. Once that save has set saved, every later change is written at once by
 * saveToFile. Encrypt and decrypt share a static one-entry memo in each direction across all
 * instances.
 */
package com.ss.android.deviceregister.cache;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Pair;

import com.ss.android.common.util.AppHelpers;

import com.bytedance.common.utility.Logger;
import com.ss.android.deviceregister.R;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.security.Key;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;

import org.json.JSONException;
import org.json.JSONObject;

public final class ExternalStorageCache extends ParamCache {
    /**
     * Decrypted contents of the parameter file. It is null until first loaded and is replaced as a
     * whole on each file read. It is volatile because SaveTask serialises it from a background
     * thread.
     */
    private volatile JSONObject cache;
    /**
     * Set when the first delayed save is posted. The shown code never clears it, so each instance
     * posts at most one DelayedSaveRunnable.
     */
    private boolean saveScheduled = false;
    private String cacheDir = Environment.getExternalStorageDirectory()
        .getPath() + "/Android/data/com.ss.android.article.news/bytedance";
    private final Context context;

    /**
     * Deletes any per-key .dat files for the six listed keys inside cacheDir. A null cacheDir
     * skips the deletion, and each failure is printed and ignored so that one bad file does not
     * stop the rest.
     */
    public ExternalStorageCache(Context context, String cacheDir) {
        this.cacheDir = cacheDir;
        this.context = context;
        String[] keys = {"openudid", "clientudid", "serial_number", "sim_serial_number", "udid", "device_id"};

        for (String key : keys) {
            try {
                if (this.cacheDir != null) {
                    String path = this.cacheDir + File.separator + key + ".dat";
                    File cacheFile = new File(path);
                    if (cacheFile.exists()) {
                        cacheFile.delete();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Null or empty values are ignored. Before the first change the object is loaded from the file
     * with a null key, so a new key is merged into what is on disk instead of overwriting it. An
     * unchanged value returns before any save is scheduled.
     */
    @Override
    protected final void cacheString(String key, String value) {
        if (Logger.isDebugEnabled()) {
            new StringBuilder("cacheString key = ").append(key).append(" value = ").append(value)
                .append(" cacheDir = ").append(this.cacheDir);
        }

        if (!TextUtils.isEmpty(value)) {
            if (this.cache == null) {
                this.loadValue((String)null);
                if (this.cache == null) {
                    this.cache = new JSONObject();
                }
            }

            try {
                String oldValue = this.cache.optString(key, (String)null);
                if (AppHelpers.equal(oldValue, value)) {
                    return;
                }

                this.cache.put(key, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // A save of the whole object is posted one second later, so changes made within that
            // second go out in the same write.
            if (!this.saveScheduled) {
                this.saveScheduled = true;
                new Handler(Looper.getMainLooper()).postDelayed(new DelayedSaveRunnable(this), 1000L);
            }

            // After the first delayed save has finished, each change is written straight to disk
            // on the caller's thread.
            if (this.saved) {
                this.saveToFile();
            }

        }
    }

    /**
     * All keys share one file; for example, cacheDir "/x" gives "/x/device_parameters.dat".
     */
    private String getParamFilePath() {
        return this.cacheDir + "/" + "device_parameters.dat";
    }

    @Override
    protected final String getCachedString(String key) {
        String value = this.loadValue(key);
        if (Logger.isDebugEnabled()) {
            new StringBuilder("getCachedString key = ").append(key).append(" value = ").append(value)
                .append(" cacheDir = ").append(this.cacheDir);
        }
        return value;
    }

    /**
     * An array is stored as one newline-joined string, and an empty or absent value yields null
     * rather than an empty array.
     */
    @Override
    protected final String[] getCachedStringArray(String key) {
        String value = this.loadValue(key);
        if (Logger.isDebugEnabled()) {
            new StringBuilder("getCachedStringArray key = ").append(key).append(" value = ").append(value)
                .append(" cacheDir = ").append(this.cacheDir);
        }

        return TextUtils.isEmpty(value) ? null : value.split("\n");
    }

    /**
     * A null array is ignored. An empty array joins to "", which cacheString drops, so nothing is
     * stored.
     */
    @Override
    protected final void cacheStringArray(String key, String[] value) {
        if (value != null) {
            String stringValue = TextUtils.join("\n", value);
            if (Logger.isDebugEnabled()) {
                new StringBuilder("cacheStringArray key = ").append(key).append(" value = ").append(stringValue)
                    .append(" cacheDir = ").append(this.cacheDir);
            }

            this.cacheString(key, stringValue);
        }
    }

    /**
     * With a non-empty key and a loaded object, the value comes from memory. A null or empty key,
     * or an object not yet loaded, forces a file read, which also refreshes cache, and a value is
     * returned only for a non-empty key. Nothing is read unless storage was mounted when this
     * object was built, and null is returned when no value is found.
     */
    private String loadValue(String key) {
        String value = null;
        if (!AppHelpers.isEmpty(key) && this.cache != null) {
            value = this.cache.optString(key, (String)null);
        } else if ("mounted".equals(this.storageState)) {
            RandomAccessFile paramRaf = null;
            FileLock lock = null;

            try {
                File dir = new File(this.cacheDir);
                // If the directory is missing and cannot be created, null is returned and cache
                // stays as it was.
                if (!dir.exists() && !dir.mkdirs()) {
                    return value;
                }

                File paramFile = new File(this.getParamFilePath());
                // Mode "rwd" opens the file for reading and writing and creates it if absent, so a
                // first read finds an empty file.
                paramRaf = new RandomAccessFile(paramFile, "rwd");
                FileChannel paramChannel = paramRaf.getChannel();
                // Takes an exclusive lock, which blocks while another process holds one on the
                // same file.
                lock = paramChannel.lock();
                if (paramFile.isFile()) {
                    // Content is accepted only if it fits in 2048 bytes
                    byte[] bytes = new byte[0x801];
                    int readed = paramRaf.read(bytes, 0, 0x801);
                    // A read of zero or -1 bytes (an empty file) or a full 0x801-byte read resets
                    // cache to an empty object, so an oversize file counts as no data.
                    if (readed > 0 && readed < 0x801) {
                        String content = this.decrypt(bytes);
                        this.cache = new JSONObject(content);
                        if (!AppHelpers.isEmpty(key)) {
                            value = this.cache.optString(key, (String)null);
                        }
                    } else {
                        this.cache = new JSONObject();
                    }
                }
            } catch (JSONException e) {
                // Unparseable JSON also resets cache to empty. Other exceptions leave cache
                // unchanged and return null.
                e.printStackTrace();
                this.cache = new JSONObject();
            } catch (Exception e) {
                e.printStackTrace();
                new StringBuilder("load openudid exception ").append(e);
            } finally {
                // The lock is released and the file closed even after a failure, and their own
                // exceptions are swallowed.
                if (lock != null) {
                    try {
                        lock.release();
                    } catch (Exception e) {
                        ;
                    }
                }

                if (paramRaf != null) {
                    try {
                        paramRaf.close();
                    } catch (Exception e) {
                        ;
                    }
                }

            }
        }

        return value;
    }

    /**
     * Replaces the file contents with the whole encrypted object, under the same exclusive lock
     * that loadValue takes. This needs cache to be non-null, which cacheString ensures before any
     * save is scheduled, and every failure is swallowed.
     */
    final void saveToFile() {
        if ("mounted".equals(this.storageState)) {
            RandomAccessFile paramRaf = null;
            FileLock lock = null;

            try {
                File dir = new File(this.cacheDir);
                if (!dir.exists() && !dir.mkdirs()) {
                    return;
                }

                File paramFile = new File(this.getParamFilePath());
                paramRaf = new RandomAccessFile(paramFile, "rwd");
                lock = paramRaf.getChannel().lock();
                byte[] bytes = this.encrypt(this.cache.toString());
                // Truncating first keeps a shorter new payload from leaving old trailing bytes
                // behind.
                paramRaf.setLength(0L);
                paramRaf.write(bytes);
            } catch (Exception e) {
                new StringBuilder("load openudid exception ").append(e);
            } finally {
                if (lock != null) {
                    try {
                        lock.release();
                    } catch (Exception e) {
                        ;
                    }
                }

                if (paramRaf != null) {
                    try {
                        paramRaf.close();
                    } catch (Exception e) {
                        ;
                    }
                }

            }

        }
    }

    /**
     * Results are memoised in both directions. Bytes equal to the last decrypt input return its
     * text, and bytes equal to the last encrypt output return the text that produced them, so a
     * file just written reads back without running the cipher. Otherwise the bytes are
     * Base64-decoded (flag 0 is Base64.DEFAULT) and decrypted. Any failure yields null, which is
     * never memoised.
     */
    private String decrypt(byte[] value) {
        String result;
        if (decryptCache != null && Arrays.equals(value, decryptCache.first)) {
            result = decryptCache.second;
        } else if (encryptCache != null && Arrays.equals(value, encryptCache.second)) {
            result = encryptCache.first;
        } else {
            try {
                String keyStr = this.buildCipherKey();
                byte[] bytesrc = Base64.decode(value, 0);
                SecureRandom random = new SecureRandom();
                Key key = AppHelpers.desKey(keyStr.getBytes());
                Cipher cipher = Cipher.getInstance("DES");
                // Mode 2 is Cipher.DECRYPT_MODE.
                cipher.init(2, key, random);
                byte[] retByte = cipher.doFinal(bytesrc);
                result = new String(retByte, "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
                result = null;
            }

            if (result != null) {
                decryptCache = new Pair(value, result);
            }

        }
        return result;
    }

    /**
     * Mirrors decrypt. It returns the memoised bytes for the last text encrypted or the last text
     * decrypted, and otherwise encrypts the UTF-8 bytes and Base64-encodes them. Failure yields
     * null, which is not memoised.
     */
    private byte[] encrypt(String input) {
        byte[] result;
        if (encryptCache != null && AppHelpers.equal(input, encryptCache.first)) {
            result = encryptCache.second;
        } else if (decryptCache != null && AppHelpers.equal(input, decryptCache.second)) {
            result = decryptCache.first;
        } else {
            try {
                String keyStr = this.buildCipherKey();
                SecureRandom random = new SecureRandom();
                Key key = AppHelpers.desKey(keyStr.getBytes());
                Cipher cipher = Cipher.getInstance("DES");
                // Mode 1 is Cipher.ENCRYPT_MODE. The key string is rebuilt from the resource on
                // every cipher call.
                cipher.init(1, key, random);
                byte[] strbyte = cipher.doFinal(input.getBytes("UTF-8"));
                result = Base64.encode(strbyte, 0);
            } catch (Exception e) {
                e.printStackTrace();
                result = null;
            }

            if (result != null) {
                encryptCache = new Pair(input, result);
            }

        }
        return result;
    }

    // Builds the 16-character cipher key by picking characters from a resource string
    private String buildCipherKey() {
        // The resource string plus its fixed suffix must reach index 19, so the resource needs at
        // least 11 characters. A shorter one throws StringIndexOutOfBoundsException, which encrypt
        // and decrypt catch and turn into null.
        char[] cs = new char[21];
        String cipher = context.getString(R.string.key_external_derectory_device_parameter)
            + "bytedance";
        cs[5] = cipher.charAt(10);
        cs[11] = cipher.charAt(13);
        cs[17] = cipher.charAt(11);
        cs[2] = cipher.charAt(1);
        cs[18] = cipher.charAt(4);
        cs[10] = cipher.charAt(12);
        cs[0] = cipher.charAt(1);
        cs[6] = cipher.charAt(8);
        cs[13] = cipher.charAt(5);
        cs[8] = cipher.charAt(9);
        cs[1] = cipher.charAt(3);
        cs[12] = cipher.charAt(13);
        cs[4] = cipher.charAt(15);
        cs[14] = cipher.charAt(18);
        cs[7] = cipher.charAt(17);
        cs[16] = cipher.charAt(14);
        cs[3] = cipher.charAt(11);
        cs[15] = cipher.charAt(13);
        cs[19] = cipher.charAt(19);
        cs[9] = cipher.charAt(9);
        cs[20] = cipher.charAt(7);
        // Of the 21 slots, only cs[2] through cs[17] survive substring(2, 18), giving 16
        // characters. cs[0], cs[1], cs[18], cs[19] and cs[20] are filled but discarded.
        return (new String(cs)).substring(2, 18);
    }

    /**
     * Read once when the object is built, so later mounts or unmounts are not seen, and file
     * access stays on or off for this instance's lifetime.
     */
    private final String storageState = Environment.getExternalStorageState();
    /**
     * Static, so every instance shares the memo. Each Pair is replaced as a whole, and volatile
     * lets a background save see the latest pair.
     */
    private static volatile Pair<byte[], String> decryptCache;
    private static volatile Pair<String, byte[]> encryptCache;
    /**
     * Set once the first save, background or inline, completes; from then on cacheString writes
     * synchronously.
     */
    volatile boolean saved = false;

    /**
     * Background form of the save, used when DelayedSaveRunnable fires on the main thread.
     */
    final class SaveTask implements Runnable {
        private ExternalStorageCache owner;

        SaveTask() {
            this.owner = ExternalStorageCache.this;
        }

        public final void run() {
            this.owner.saveToFile();
            this.owner.saved = true;
        }
    }
}
