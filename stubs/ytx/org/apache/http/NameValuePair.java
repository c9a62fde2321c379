// Stand-in for the NameValuePair of the repackaged ("ytx.") Apache HTTP client the app was built with.
// It hands on to Apache HttpClient 4.5.14's org.apache.http.NameValuePair.
package ytx.org.apache.http;

public interface NameValuePair extends org.apache.http.NameValuePair {
}
