// Stand-in for the HttpClient of the repackaged ("ytx.") Apache HTTP client the app was built with.
// Only the members the app calls; parameters and the connection manager are Apache HttpClient 4.5.14's
// org.apache.http.params.HttpParams and org.apache.http.conn.ClientConnectionManager.
package ytx.org.apache.http.client;

import java.io.IOException;

import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.params.HttpParams;

import ytx.org.apache.http.HttpResponse;
import ytx.org.apache.http.client.methods.HttpPost;

public interface HttpClient {

    HttpParams getParams();

    ClientConnectionManager getConnectionManager();

    HttpResponse execute(HttpPost request) throws IOException;
}
