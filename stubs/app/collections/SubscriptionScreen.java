// Stands in for androidx.core's private TextDirectionHeuristicsCompat.TextDirectionAlgorithm, the
// algorithm slot that SparseBooleanArrayBuilder.isRtlText only tests for null.
package app.collections;

public interface SubscriptionScreen {
}
