// Stand-in for the HttpPost of the repackaged ("ytx.") Apache HTTP client the app was built with.
// It hands on to Apache HttpClient 4.5.14's org.apache.http.client.methods.HttpPost (setHeader, setEntity).
package ytx.org.apache.http.client.methods;

public class HttpPost extends org.apache.http.client.methods.HttpPost {

    public HttpPost(String uri) {
        super(uri);
    }
}
