/*
 * Checked exception carrying an ErrorKind and optional details. Bit 2 of mask, or a null message,
 * makes the message the kind's name; bit 4 drops the details.
 */
package dev.prilaria.tv.content;

public final class ContentException extends Exception {
    public final ErrorKind errorType;

    public final String details;

    public ContentException(ErrorKind errorType, String message, String details, int mask) {
        super((mask & 2) != 0 || message == null ? errorType.name() : message);
        this.errorType = errorType;
        this.details = (mask & 4) != 0 ? null : details;
    }

    /** The kind alone: its name is the message and there are no details. */
    public ContentException(ErrorKind errorType) {
        this(errorType, null, null, 6);
    }

    /** A kind with a message, which stays the kind's name when null; there are no details. */
    public ContentException(ErrorKind errorType, String message) {
        this(errorType, message, null, 4);
    }

    /** The error kind, under the name some callers use. */
    public ErrorKind getKind() {
        return errorType;
    }
}
