// Stand-in for the HttpResponse of the repackaged ("ytx.") Apache HTTP client the app was built with.
// Only the member the app calls: the response body.
package ytx.org.apache.http;

public interface HttpResponse {

    HttpEntity getEntity();
}
