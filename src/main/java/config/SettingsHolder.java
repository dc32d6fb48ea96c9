package config;

/**
 * Holds the database settings in use.
 */
public final class SettingsHolder {
    public static Settings current = new Settings();
}
