// Stand-in for the BasicNameValuePair of the repackaged ("ytx.") Apache HTTP client the app was built with.
// It hands on to Apache HttpClient 4.5.14's org.apache.http.message.BasicNameValuePair.
package ytx.org.apache.http.message;

import ytx.org.apache.http.NameValuePair;

public class BasicNameValuePair extends org.apache.http.message.BasicNameValuePair implements NameValuePair {

    public BasicNameValuePair(String name, String value) {
        super(name, value);
    }
}
