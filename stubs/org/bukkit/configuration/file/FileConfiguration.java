// Stand-in for the Bukkit API, written for JobBoard: top-level keys of a YAML file.
package org.bukkit.configuration.file;

import java.util.List;
import java.util.Map;

public class FileConfiguration {
    final Map<?, ?> values;

    FileConfiguration(Map<?, ?> values) {
        this.values = values == null ? Map.of() : values;
    }

    /**
     * A nested map comes back as a plain Map; Bukkit returns a ConfigurationSection.
     */
    public Object get(String path) {
        return values.get(path);
    }

    public String getString(String path) {
        Object value = get(path);
        return value == null ? null : value.toString();
    }

    public long getLong(String path) {
        return get(path) instanceof Number number ? number.longValue() : 0;
    }

    public List<String> getStringList(String path) {
        return get(path) instanceof List<?> list ? list.stream().map(String::valueOf).toList() : List.of();
    }
}
