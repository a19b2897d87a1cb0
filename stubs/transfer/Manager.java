// Stands in for the Cronet-to-OkHttp streaming upload (the Cronet library is not served): the
// request body to send and the queue of reads it is written into.
package transfer;

import okhttp3.RequestBody;

public final class Manager {
    public final RequestBody body;
    public final Queue2 queue;

    public Manager(RequestBody body, Queue2 queue) {
        this.body = body;
        this.queue = queue;
    }
}
