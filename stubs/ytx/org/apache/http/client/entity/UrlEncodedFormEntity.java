// Stand-in for the UrlEncodedFormEntity of the repackaged ("ytx.") Apache HTTP client the app was built with.
// It hands on to Apache HttpClient 4.5.14's org.apache.http.client.entity.UrlEncodedFormEntity.
package ytx.org.apache.http.client.entity;

import java.io.UnsupportedEncodingException;
import java.util.List;

import ytx.org.apache.http.HttpEntity;
import ytx.org.apache.http.NameValuePair;

public class UrlEncodedFormEntity extends org.apache.http.client.entity.UrlEncodedFormEntity implements HttpEntity {

    public UrlEncodedFormEntity(List<NameValuePair> parameters, String charset) throws UnsupportedEncodingException {
        super(parameters, charset);
    }
}
