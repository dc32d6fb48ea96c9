package orm;

/**
 * Query base of a SELECT.
 */
public final class DefaultRowReader {
}
