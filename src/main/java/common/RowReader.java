package common;

/**
 * Query base of a statement; kind 7 is DELETE.
 */
public final class RowReader {
    public final int kind;

    public RowReader(int kind) {
        this.kind = kind;
    }
}
