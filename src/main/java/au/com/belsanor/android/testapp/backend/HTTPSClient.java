/*
 * Sends HTTP POST and GET requests with HttpURLConnection to the address in mobURL. Both calls use
 * 45-second connect and read timeouts. Each request stores the response headers in a field that
 * getHeaderValue later searches. Each returns the response body with its lines joined, or null if
 * any step throws. The public constants name common response header fields for use as
 * getHeaderValue keys.
 */
package au.com.belsanor.android.testapp.backend;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

public class HTTPSClient {

    // *
    // *  https request field names
	// *
	public static final String X_POWERED_BY = "X-Powered-By";
	public static final String EXPIRES = "Expires";
	public static final String CACHE_CONTROL = "Cache-Control";
	public static final String PRAGMA = "Pragma";
	public static final String CONTENT_LENGTH = "Content-Length";
	public static final String CONTENT_TYPE = "Content-Type";
	public static final String ETag = "ETag";
	public static final String DATE = "Date";
	public static final String LAST_MODIFIED = "Last-Modified";
	public static final String SERVER = "Server";
	public static final String ACCEPT_RANGES = "Accept-Ranges";
	public static final String KEEP_ALIVE = "Keep-Alive";
	public static final String CONNECTION = "Connection";
	public static final String VARY = "Vary";
	
	
	/**
	 * Replaced by each request; getHeaderValue depends on it, so a request must have reached the
	 * header step first.
	 */
	private Map<String, List<String>> header;

    /**
     * Milliseconds, used for both the connect and the read timeout.
     */
    private final int CONN_TIMEOUT = 45000;
    private String mobURL = "203.0.113.36";

    public HTTPSClient() {
    }

    public String httpsPOSTRequest(String postDATA, boolean auth) {
        String sReply = null;

        try {
            URL url = new URL(mobURL);
            HttpURLConnection httpClient = (HttpURLConnection) url.openConnection();
            httpClient.setDoOutput(true);
            httpClient.setRequestMethod("POST");
            httpClient.setConnectTimeout(CONN_TIMEOUT);
            httpClient.setReadTimeout(CONN_TIMEOUT);

            // An empty postDATA sends a POST with no body and no Content-Length header.
            if (postDATA.length() > 0) {  // if has POST DATA
                // getBytes uses the platform default charset, and Content-Length counts bytes, not
                // characters. For example, "é" is 2 bytes in UTF-8.
                byte[] pData = postDATA.getBytes();
                httpClient.setRequestProperty("Content-Length", "" + Integer.toString(pData.length));
                DataOutputStream wr = new DataOutputStream (httpClient.getOutputStream());
                wr.write(pData);
                wr.flush();
                wr.close();
            }

            // Reading the header fields sends the request and waits for the response, so the body
            // must already be written by this point.
            header = httpClient.getHeaderFields(); // Get Response Header

            // HttpURLConnection throws IOException here for HTTP error statuses of 400 and above,
            // so those responses return null.
            InputStream inputStream = httpClient.getInputStream();
            sReply = getStringFromInputStream(inputStream);
        } catch (Exception e) {
            sReply = null;
        }

        return sReply;
    }

    public String httpsGETRequest(String args, boolean auth) {
        String sReply = null;

        try {
            // args is appended to mobURL as is, so it must carry its own path or query separators.
            URL url = new URL(mobURL + args);
            HttpURLConnection httpClient = (HttpURLConnection) url.openConnection();
            httpClient.setRequestMethod("GET");
            httpClient.setConnectTimeout(CONN_TIMEOUT);
            httpClient.setReadTimeout(CONN_TIMEOUT);

            sReply = null;

            header = httpClient.getHeaderFields(); // Get Response Header

            InputStream inputStream = httpClient.getInputStream();
            sReply = getStringFromInputStream(inputStream);
        } catch (Exception e) {
            sReply = null;
        }

        return sReply;
    }

    public List<String> getHeaderValue(String key) {
        List<String> result = null;

        // HttpURLConnection stores the status line under a null key, which the null check skips.
        // Matching is case-sensitive, and the first matching entry wins.
        for (Map.Entry<String, List<String>> entry : header.entrySet()) {
            if (entry.getKey() != null)
                if (entry.getKey().equals(key)) {
                    result = entry.getValue();
                    break;
                }
        }

        return result;
    }

    /**
     * readLine strips line terminators, so a body of "a\nb" comes back as "ab". An IOException
     * part-way through returns whatever was read before it.
     */
    private String getStringFromInputStream(InputStream iStream) {
        BufferedReader reader = null;
        StringBuilder sBuilder = new StringBuilder();

        try {
            String line;
            reader = new BufferedReader(new InputStreamReader( iStream ));
            while ((line = reader.readLine()) != null) {
                sBuilder.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return sBuilder.toString();
    }
}
