// Part of the backend stand-in (see BackendStandIn): the data it keeps, in memory only.
package com.zennovia.standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class Store {
    private final AtomicLong ids = new AtomicLong(1000);
    /** Files the stand-in serves under /files/NAME: uploads and its own media. */
    public final Map<String, byte[]> files = new LinkedHashMap<>();
    /** Rows of each kind (users, comments, ...), each a field map, in insertion order. */
    public final Map<String, List<Map<String, Object>>> tables = new LinkedHashMap<>();

    public String nextId() { return String.valueOf(ids.incrementAndGet()); }

    public List<Map<String, Object>> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    public Map<String, Object> insert(String table, Map<String, Object> row) {
        table(table).add(row);
        return row;
    }

    /** The first row of a table whose field equals the value, or null. */
    public Map<String, Object> find(String table, String field, Object value) {
        for (Map<String, Object> row : table(table)) {
            if (String.valueOf(row.get(field)).equals(String.valueOf(value))) return row;
        }
        return null;
    }

    /** Stores a file and returns the URL the app fetches it from. */
    public String putFile(String name, byte[] data) {
        files.put(name, data);
        return "http://api.example/files/" + name;
    }
}
