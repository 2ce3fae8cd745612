// Stand-in for androidx.room:room-rxjava2 2.2.5 (not on Maven Central): what a generated Single query throws when it finds no row.
package androidx.room;

public class EmptyResultSetException extends RuntimeException {
    public EmptyResultSetException(String message) {
        super(message);
    }
}
