// Stands in for the listener androidx.car.app's CarConnection notifies when the car connection
// state changes.
package app.dispatch2;

public interface ChannelNavigator extends Runnable {
}
