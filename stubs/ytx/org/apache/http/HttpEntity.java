// Stand-in for the HttpEntity of the repackaged ("ytx.") Apache HTTP client the app was built with.
// It hands on to Apache HttpClient 4.5.14's org.apache.http.HttpEntity.
package ytx.org.apache.http;

public interface HttpEntity extends org.apache.http.HttpEntity {
}
