/*
 * Opens a Hikari connection pool for a named service from the plugin configuration under
 * sqlstorage.<name>, with SQLite as the one storage type. The constructor connects immediately and
 * throws if the section is missing, the type is unknown, the url is empty or a test connection
 * fails. close releases the pool.
 */
package ru.pelrano.tailslib.plugin.Utils;

import java.sql.SQLException;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NonNull;
import lombok.experimental.Accessors;

import org.bukkit.Bukkit;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;

import com.zaxxer.hikari.HikariConfig;
import com.zaxxer.hikari.HikariDataSource;
import ru.pelrano.tailslib.plugin.TailsLib;

@Accessors(fluent = true)
public final class SQLService {
    private TailsLib plugin = (TailsLib) Bukkit.getPluginManager().getPlugin("TailsLib");
    private String url;
    @Getter
    private ConfigurationSection configSection;
    @Getter
    private HikariDataSource dataSource;
    @AllArgsConstructor
    @Getter @Accessors(fluent = true)
    public enum StorageType {
        SQLite("sqlite")
        ;
        @NonNull
        private String typeName;
        /**
         * Matches the configured text exactly, including case, and returns null for unknown names;
         * connect turns that null into an exception.
         */
        public static StorageType of(String name) {
            for (StorageType type : StorageType.values()) {
                if (type.typeName.equals(name)) return type;
            }
            return null;
        }
    }
    public SQLService(String serviceName) {
        connect(serviceName);
    }
    private void connect(String serviceName) {
        YamlConfiguration config = plugin.getCfg();
        HikariConfig hikariConfig = new HikariConfig();
        StorageType type;
        if (!config.contains("sqlstorage." + serviceName))
            throw new IllegalStateException("No sql storage defined for service: " + serviceName);
        type = StorageType.of(config.getString("sqlstorage." + serviceName + ".type"));
        if (type == null) throw new IllegalArgumentException("Wrong defined storage type for service " + serviceName);
        switch (type) {
            case SQLite -> {
                // The empty default plus the check below means a missing url and a blank url both
                // fail the same way.
                url = config.getString("sqlstorage." + serviceName + ".url", "");
                if (url == null || url.isEmpty()) throw new IllegalArgumentException("URL of sql storage is empty for service " + serviceName);
                // A configured url of data.db becomes jdbc:sqlite:data.db.
                url = "jdbc:sqlite:" + url;
                hikariConfig.setJdbcUrl(url);
                hikariConfig.setConnectionTestQuery("select 1");
                // Pool size falls back to 2 when poolsize is not set.
                hikariConfig.setMaximumPoolSize(config.getInt("sqlstorage." + serviceName +".poolsize", 2));
                configSection = config.getConfigurationSection("sqlstorage." + serviceName);
                try {
                    dataSource = new HikariDataSource(hikariConfig);
                    // Borrowing and at once closing one connection forces a real connection
                    // attempt, so a bad url fails here instead of on first use.
                    dataSource.getConnection().close();
                } catch (SQLException e) { throw new IllegalStateException("Service " + serviceName + " failed to connect to " + url, e); }
            }
            default -> throw new IllegalArgumentException("Not supported type for service " + serviceName);
        }
    }

    public void close() {
        // Safe to call repeatedly: an already closed or never created pool is skipped.
        if (dataSource != null && !dataSource.isClosed()) dataSource.close();
    }
}
