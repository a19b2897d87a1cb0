// Stands in for the Cronet-to-OkHttp call (the Cronet library is not served): the client it belongs to.
package app.socket;

public final class HttpCall {
    public final Object owner;

    public HttpCall(Object owner) {
        this.owner = owner;
    }
}
