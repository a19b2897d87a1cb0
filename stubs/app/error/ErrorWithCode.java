// Stands in for retrofit's HttpException as the await copy builds it from a message.
package app.error;

public final class ErrorWithCode extends RuntimeException {
    public final int kind;

    public ErrorWithCode(String message, int kind) {
        super(message);
        this.kind = kind;
    }
}
