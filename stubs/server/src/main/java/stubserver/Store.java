// Part of the stand-in for the app's servers (see StubServer): its store, read from one JSON file
// (categories, articles of each cell kind with their comments, a PGC account, a question with its
// answers, an update, messages, a splash ad, the lock screen's stream, the update check's version,
// the camera part's templates), and what the app posts while the server runs (comments, diggs,
// buries, repins, subscriptions, the signed-in user, uploads, devices, log batches).
package stubserver;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

final class Store {
    private final Map<String, Object> root;
    /** The server's start, in seconds: the store's "minutes_ago" count back from it. */
    final long started = System.currentTimeMillis() / 1000;
    private final AtomicLong ids = new AtomicLong(started * 10);

    /** Per group (or answer, update, comment) id: "digg", "bury", "repin" counts and the user's own. */
    final Map<Long, Map<String, Long>> counts = new ConcurrentHashMap<>();
    /** The comments posted, per group (or update) id, newest first. */
    final Map<Long, List<Map<String, Object>>> posted = new ConcurrentHashMap<>();
    /** The user's repins: group id to the time of the repin (seconds). */
    final Map<Long, Long> repins = Collections.synchronizedMap(new LinkedHashMap<>());
    /** The user's subscriptions (PGC/entry ids), in the order made. */
    final Set<Long> subscriptions = Collections.synchronizedSet(new LinkedHashSet<>());
    /** The codes sent, per mobile number. */
    final Map<String, String> codes = new ConcurrentHashMap<>();
    /** The signed-in user, or null. */
    volatile Map<String, Object> user;
    /** What was uploaded, by the path it is served under. */
    final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
    /** The devices registered: openudid to the device id and install id handed out. */
    final Map<String, long[]> devices = new ConcurrentHashMap<>();
    /** The app log's batches, as sent. */
    final List<String> logBatches = new CopyOnWriteArrayList<>();
    /** The feedback posted. */
    final List<Map<String, Object>> feedback = new CopyOnWriteArrayList<>();

    private Store(Map<String, Object> root) {
        this.root = root;
        for (Object id : list("subscriptions_at_start")) {
            subscriptions.add(num(id));
        }
    }

    @SuppressWarnings("unchecked")
    static Store load(Path file) throws IOException {
        return new Store((Map<String, Object>) Json.parse(new String(Files.readAllBytes(file), StandardCharsets.UTF_8)));
    }

    long nextId() {
        return ids.incrementAndGet();
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    /** The store's list under the key (empty when absent). */
    @SuppressWarnings("unchecked")
    List<Map<String, Object>> list(String key) {
        Object value = root.get(key);
        return value instanceof List ? (List<Map<String, Object>>) value : new ArrayList<>();
    }

    /** The store's object under the key (empty when absent). */
    @SuppressWarnings("unchecked")
    Map<String, Object> map(String key) {
        Object value = root.get(key);
        return value instanceof Map ? (Map<String, Object>) value : new LinkedHashMap<>();
    }

    /** The entry of the list whose field holds the id, or null. */
    Map<String, Object> find(String key, String idField, long id) {
        for (Map<String, Object> item : list(key)) {
            if (num(item.get(idField)) == id) {
                return item;
            }
        }
        return null;
    }

    /** A stored time: "minutes_ago" counted back from the server's start, else the given "time". */
    long time(Map<String, Object> item) {
        if (item.containsKey("minutes_ago")) {
            return started - num(item.get("minutes_ago")) * 60;
        }
        return num(item.get("time"));
    }

    Map<String, Long> counts(long id) {
        return counts.computeIfAbsent(id, k -> new ConcurrentHashMap<>());
    }

    /** The stored count of the field plus what was added while the server ran. */
    long count(long id, Map<String, Object> item, String field) {
        return num(item == null ? null : item.get(field + "_count")) + counts(id).getOrDefault(field, 0L);
    }

    /** The user's own mark (digg, bury) of the id: 0 or 1. */
    long mine(long id, String field) {
        return counts(id).getOrDefault("user_" + field, 0L);
    }

    /** Counts the user's digg or bury of the id once; false if it was counted before. */
    boolean mark(long id, String field) {
        Map<String, Long> c = counts(id);
        synchronized (c) {
            if (c.getOrDefault("user_" + field, 0L) > 0) {
                return false;
            }
            c.put("user_" + field, 1L);
            c.merge(field, 1L, Long::sum);
            return true;
        }
    }

    /** Takes the user's digg or bury of the id back. */
    void unmark(long id, String field) {
        Map<String, Long> c = counts(id);
        synchronized (c) {
            if (c.getOrDefault("user_" + field, 0L) > 0) {
                c.put("user_" + field, 0L);
                c.merge(field, -1L, Long::sum);
            }
        }
    }

    /** The comments of the id: those posted (newest first), then the stored ones. */
    List<Map<String, Object>> comments(long id, Map<String, Object> item) {
        List<Map<String, Object>> all = new ArrayList<>(posted.getOrDefault(id, Collections.emptyList()));
        if (item != null && item.get("comments") instanceof List) {
            all.addAll(asList(item.get("comments")));
        }
        return all;
    }

    void post(long id, Map<String, Object> comment) {
        posted.computeIfAbsent(id, k -> new CopyOnWriteArrayList<>()).add(0, comment);
    }

    static long num(Object value) {
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        try {
            return value == null ? 0 : Long.parseLong(String.valueOf(value).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static String str(Object value) {
        return value == null ? "" : String.valueOf(value);
    }

    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> asList(Object value) {
        return value instanceof List ? (List<Map<String, Object>>) value : new ArrayList<>();
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> asMap(Object value) {
        return value instanceof Map ? (Map<String, Object>) value : new LinkedHashMap<>();
    }

    /** A copy of the map without the store's own keys. */
    static Map<String, Object> copy(Map<String, Object> item, String... leaveOut) {
        Map<String, Object> out = new LinkedHashMap<>(item);
        for (String key : leaveOut) {
            out.remove(key);
        }
        return out;
    }
}
