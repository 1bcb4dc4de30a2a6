/*
 * Builds and caches a device's identifiers: an open UDID, a client UDID, the serial number,
 * account names, the WLAN MAC address and a device ID. One lazily created instance owns a chain of
 * ParamCache objects linked through their next field: a preferences cache, then a memory store,
 * then up to three external-storage caches. Each identifier getter first returns a static cached
 * value. Otherwise it reads a fresh value from the platform or generates one, passes it into the
 * chain through a resolve call, and caches the result in a static field. Each identifier getter
 * catches exceptions and returns a fallback value instead of throwing.
 */
package com.ss.android.deviceregister.ids;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.ss.android.common.util.AppHelpers;

import com.ss.android.common.util.MiscHelpers;
import com.ss.android.deviceregister.cache.ExternalStorageCache;
import com.ss.android.deviceregister.cache.ParamCache;
import com.ss.android.deviceregister.cache.PrefsCache;
import com.ss.android.deviceregister.core.ids.storage.MemoryIdStorage;

import java.io.File;
import java.io.RandomAccessFile;
import java.math.BigInteger;
import java.nio.channels.FileLock;
import java.security.SecureRandom;
import java.util.UUID;

public class DeviceIdManager {

    /**
     * Marked volatile so the double-checked lock in getInstance publishes a fully constructed
     * instance to other threads.
     */
    private static volatile DeviceIdManager instance;

    /**
     * Static caches for the getters below. A getter returns its cache while the cache is
     * non-empty; for accountNames, while the array has at least one element.
     */
    private static String[] accountNames;
    private static String macAddress;
    private static String deviceId;
    private static String serialNumber;
    private static String clientUdid;

    private final Context appContext;

    private static String openUdid;


    /**
     * Head of the resolve chain, so calls made on it pass through the preferences cache before
     * reaching the memory store.
     */
    private ParamCache storage;

    /**
     * Second link of the chain. The UDID getters call it directly, so their lookups start at the
     * memory store; they read and write the snssdk_openudid preferences themselves.
     */
    public final MemoryIdStorage store;

    /**
     * Double-checked locking: ctx is checked and used only on the call that creates the instance.
     * Later calls ignore it and may even pass null.
     */
    public static DeviceIdManager getInstance(Context ctx) throws IllegalArgumentException {

        if (instance == null) {
            synchronized (DeviceIdManager.class) {
                if (instance == null) {

                    if (ctx == null) {
                        throw new IllegalArgumentException("context can't be null");
                    }

                    instance = new DeviceIdManager(ctx);

                }
            }
        }
        return instance;
    }

    private DeviceIdManager(Context context) {
        // Keeping the application context means the singleton never holds on to an activity or
        // service context.
        appContext = context.getApplicationContext();
        storage = new PrefsCache(appContext);

        store = new MemoryIdStorage(appContext);
        storage.next = store;

        // chain the external file storages behind the memory storage; one that fails is skipped
        ParamCache astore = store;

        // If getExternalCacheDir() returns null, getParent() throws before the assignment. astore
        // then stays at the memory store, and the next cache is attached there instead.
        try {
            astore.next = new ExternalStorageCache(appContext, appContext.getExternalCacheDir().getParent() +
                                                                 "/bytedance");
            astore = astore.next;
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            astore.next = new ExternalStorageCache(appContext, Environment.getExternalStorageDirectory().getPath() +
                                                                 "/Android/data/com.snssdk.api/bytedance");
            astore = astore.next;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Last link: astore is not advanced, and a failure here leaves the tail of the chain
        // unchanged.
        try {
            astore.next = new ExternalStorageCache(appContext, Environment.getExternalStorageDirectory().getPath() +
                                                         "/bytedance");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public final String getOpenUdid() {
        if (!AppHelpers.isEmpty(openUdid)) {
            return openUdid;
        }
        String id;
        String androidId = MiscHelpers.getAndroidId(appContext);
        try {
            // An Android ID is used only if it is non-null, at least 13 characters long and not
            // equal to one fixed value. In that case it goes through the full chain, starting at
            // the preferences cache.
            if (androidId != null && !androidId.equals("9774d56d682e549c") && androidId.length() >= 13) {
                id = storage.resolveOpenUdid(null, androidId);
            } else {
                final SharedPreferences sharedPreferences = appContext.getSharedPreferences("snssdk_openudid", 0);
                id = sharedPreferences.getString("openudid", null);
                if (!AppHelpers.isValidOpenUdid(id)) {
                    final SecureRandom secureRandom = new SecureRandom();
                    // Eighty random bits form a non-negative number, printed as at most 20 hex
                    // digits, or fewer when the leading bits are zero.
                    String randomId = new BigInteger(80, secureRandom).toString(16);
                    if (randomId.charAt(0) == '-') {
                        randomId = randomId.substring(1);
                    }
                    // Pads to at least 13 characters with leading 'F'. For example, an 11-digit
                    // value gets "FF" prepended, while a value of 13 or more digits is left as is.
                    final int n = 13 - randomId.length();
                    if (n > 0) {
                        final StringBuilder sb = new StringBuilder();
                        for (int i = n; i > 0; --i) sb.append('F');
                        randomId = sb.append(randomId).toString();
                    }
                    // A value read from the shared external file is offered alongside the random
                    // one. If the chain yields nothing valid, the random value is used.
                    String temp = loadIdFile("openudid.dat");
                    id = store.resolveOpenUdid(temp, randomId);
                    if (!AppHelpers.isValidOpenUdid(id)) {
                        id = randomId;
                    }
                    final SharedPreferences.Editor edit = sharedPreferences.edit();
                    edit.putString("openudid", id);
                    // commit writes synchronously, so the value is stored before the method
                    // returns.
                    edit.commit();

                } else {
                    // A valid stored value is pushed into the chain with no fresh value, and the
                    // return value is ignored.
                    store.resolveOpenUdid(id, null);
                }
            }
        } catch (Exception e) {
            new StringBuilder().append("exception when making openudid: ").append(e);
            // On an exception the raw Android ID is returned, which may be null or a value the
            // check above rejected.
            id = androidId;
        }
        // Only non-empty results are cached, so an empty result is computed again on the next
        // call.
        if (!AppHelpers.isEmpty(id)) {
            DeviceIdManager.openUdid = id;
        }
        return id;
    }

    /**
     * Reads an ID from a file in a shared external-storage directory and returns it only if it
     * passes isValidOpenUdid; otherwise returns null.
     */
    private static String loadIdFile(String fileName) {
        // the value written back to the file is always null, so nothing is ever written
        final String writeValue = null;
        if ("mounted".equals(Environment.getExternalStorageState())) {
            FileLock lock = null;
            RandomAccessFile fis = null;
            try {
                final StringBuilder sb = new StringBuilder();
                sb.append(Environment.getExternalStorageDirectory().getPath()).append("/Android/data/com.snssdk.api/cache");
                final String path = sb.toString() + "/" + fileName;
                final File parent = new File(sb.toString());
                // Returns null when the directory is missing and cannot be created.
                if (!parent.exists() && !parent.mkdirs()) {
                    return writeValue;
                }
                final File file = new File(path);
                // Mode "rwd" creates the file if it is absent. FileChannel.lock() takes an
                // exclusive lock, blocking until any other process holding it lets go.
                fis = new RandomAccessFile(file, "rwd");
                lock = fis.getChannel().lock();
                if (file.isFile()) {
                    final byte[] bytes = new byte[161];
                    final int read = fis.read(bytes, 0, 161);
                    // Only reads of 1 to 160 bytes are decoded; an empty file, or one of 161 bytes
                    // or more, yields no value.
                    if (read > 0 && read < 161) {
                        String openUdid = new String(bytes, 0, read, "UTF-8");
                        if (!AppHelpers.isValidOpenUdid(openUdid)) {
                            openUdid = null;
                        }
                        if (openUdid != null) {
                            return openUdid;
                        }
                    }
                }
                if (!AppHelpers.isEmpty(writeValue)) {
                    final byte[] bytes2 = writeValue.getBytes("UTF-8");
                    fis.setLength(0L);
                    fis.write(bytes2);
                }
                return writeValue;
            } catch (Exception e) {
                new StringBuilder().append("load openudid exception ").append(e);
            } finally {
                // The lock is released before the file is closed, and failures in either step are
                // ignored.
                if (lock != null) {
                    try {
                        lock.release();
                    } catch (Exception ignored) {
                    }
                }
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (Exception ignored) {
                    }
                }
            }
        }
        return writeValue;
    }

    public final String getClientUdid() {
        if (!TextUtils.isEmpty(DeviceIdManager.clientUdid)) {
            return DeviceIdManager.clientUdid;
        }
        String udid = null;
        try {
            final SharedPreferences sharedPreferences = appContext.getSharedPreferences("snssdk_openudid", 0);
            udid = sharedPreferences.getString("clientudid", null);
            if (!AppHelpers.isValidOpenUdid(udid)) {
                // A random UUID string serves as the fresh value, used when neither the file nor
                // the chain produces a valid one.
                String randomUdid = UUID.randomUUID().toString();
                String v = loadIdFile("clientudid.dat");
                udid = store.resolveClientUdid(v, randomUdid);
                if (!AppHelpers.isValidOpenUdid(udid)) {
                    udid = randomUdid;
                }
                final SharedPreferences.Editor edit = sharedPreferences.edit();
                edit.putString("clientudid", udid);
                edit.commit();
            } else {
                store.resolveClientUdid(udid, null);
            }
            // Set only on success; after an exception the cache stays empty and the next call
            // tries again.
            DeviceIdManager.clientUdid = udid;
        } catch (Exception e) {
            new StringBuilder().append("exception when making client_udid: ").append(e);
            udid = "";
            e.printStackTrace();
        }
        return udid;
    }

    public final String getSerialNumber() {
        if (!AppHelpers.isEmpty(DeviceIdManager.serialNumber)) {
            return DeviceIdManager.serialNumber;
        }
        String serial = null;
        try {
            // Build.SERIAL is the fresh value handed to the chain. The chain's result, not the raw
            // serial, is what gets cached and returned.
            serial = Build.SERIAL;
            serial = storage.resolveSerialNumber(null, serial);
            DeviceIdManager.serialNumber = serial;
        } catch (Exception e) {
            e.printStackTrace();
            // Returns null on failure, and the cache is left untouched.
            return null;
        }
        return serial;
    }

    public final String[] getAccountNames() {
        String[] array = null;
        if (DeviceIdManager.accountNames != null && DeviceIdManager.accountNames.length > 0) {
            return DeviceIdManager.accountNames;
        }
        try {
            String[] valueAccount = MiscHelpers.getAccountNames(appContext);
            valueAccount = storage.resolveAccountNames(null, valueAccount);
            // A null from the chain becomes an empty array. Because the cache check needs at least
            // one element, an empty result is looked up again on the next call.
            if (valueAccount == null) {
                valueAccount = new String[0];
            }
            array = valueAccount;
            DeviceIdManager.accountNames = array;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Still null if an exception occurred before the assignment.
        return array;
    }

    public final String getMacAddress() {
        String mac = null;
        if (!AppHelpers.isEmpty(DeviceIdManager.macAddress)) {
            return DeviceIdManager.macAddress;
        }
        try {

            String mc = MiscHelpers.getWlanMacAddress(appContext);


            // The WLAN MAC address is the fresh value; the chain's result is cached even when it
            // is empty, though an empty value is not reused by the check above.
            mac = storage.resolveMacAddress(null, mc);

            DeviceIdManager.macAddress = mac;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return mac;
    }

    public final String getDeviceId(SharedPreferences preferences) {
        String id = null;
        // With preferences given, the chain is consulted unless the persisted device_id is
        // non-empty and matches the cached value. Without preferences, a non-empty cached value is
        // returned directly.
        if (preferences != null || TextUtils.isEmpty(deviceId)) {
            try {
                String persisted = null;
                if (preferences != null) {
                    persisted = preferences.getString("device_id", "");
                }
                if (!AppHelpers.isEmpty(persisted) && AppHelpers.equal(persisted, deviceId)) {
                    id = deviceId;
                } else {
                    // Passes the persisted value (null when preferences is null, possibly empty)
                    // with no fresh value. The chain's result replaces the static cache even when
                    // it is empty.
                    id = deviceId = storage.resolveDeviceId(persisted, null);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            id = deviceId;
        }
        return id;
    }


}
