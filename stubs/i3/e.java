// Stands in for the androidx component that the lifecycle copy starts once its owner reaches
// ON_START: e starts it.
package i3;

public interface e {
    void e();
}
