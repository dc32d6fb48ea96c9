package config;

/**
 * Database settings: file name and schema version.
 */
public class Settings {
    public String name = "app.db";
    public int version = 1;
}
