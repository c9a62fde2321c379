// Stand-in for the DefaultHttpClient of the repackaged ("ytx.") Apache HTTP client the app was built with.
// It hands on to Apache HttpClient 4.5.14's org.apache.http.impl.client.DefaultHttpClient, which reads
// "http.connection.timeout" and "http.socket.timeout" from getParams().
package ytx.org.apache.http.impl.client;

import java.io.IOException;

import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.HttpEntityWrapper;
import org.apache.http.params.HttpParams;

import ytx.org.apache.http.HttpEntity;
import ytx.org.apache.http.HttpResponse;
import ytx.org.apache.http.client.HttpClient;
import ytx.org.apache.http.client.methods.HttpPost;

@SuppressWarnings("deprecation")
public class DefaultHttpClient implements HttpClient {
    private final org.apache.http.impl.client.DefaultHttpClient client = new org.apache.http.impl.client.DefaultHttpClient();

    @Override
    public HttpParams getParams() {
        return client.getParams();
    }

    @Override
    public ClientConnectionManager getConnectionManager() {
        return client.getConnectionManager();
    }

    @Override
    public HttpResponse execute(HttpPost request) throws IOException {
        CloseableHttpResponse response = client.execute(request);
        try {
            // the body is read into memory so the connection can go back at once
            org.apache.http.HttpEntity body = response.getEntity();
            final HttpEntity entity = body == null ? null : new Entity(new BufferedHttpEntity(body));
            return new HttpResponse() {
                @Override
                public HttpEntity getEntity() {
                    return entity;
                }
            };
        } finally {
            response.close();
        }
    }

    private static class Entity extends HttpEntityWrapper implements HttpEntity {
        Entity(org.apache.http.HttpEntity wrapped) {
            super(wrapped);
        }
    }
}
