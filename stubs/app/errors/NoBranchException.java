// Stands in for Kotlin's NoWhenBranchMatchedException as the copies throw it with a site number.
package app.errors;

public final class NoBranchException extends RuntimeException {
    public NoBranchException(int site) {
        super("No branch matched (" + site + ")");
    }
}
