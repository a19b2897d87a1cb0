// Stands in for androidx.core's NestedScrollView fling-target callbacks the merged holder copy
// implements.
package app.task;

public interface Task {
    void abortScroll();

    boolean scrollByDelta(float delta);

    float getScrollFactor();
}
