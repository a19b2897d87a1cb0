// Stands in for the shortened renderer description; DEFAULT describes an empty renderer.
package app.render;

public final class RendererSpec {
    public static final RendererSpec DEFAULT = new RendererSpec("default");
    public final String name;

    public RendererSpec(String name) {
        this.name = name;
    }
}
