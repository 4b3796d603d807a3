/*
 * Sends an image URL to the server as "4,<url>" over a new TCP connection. It first runs a fresh
 * HOSTS server search. It returns true only when the request was written and flushed without
 * error; no reply is read.
 */
package au.com.belsanor.android.testapp.backend.API;

import au.com.belsanor.android.testapp.backend.HOSTS;
import au.com.belsanor.android.testapp.backend.TCPClient;

public class UploadImage {

    public boolean uploadImageURL(String sURL) {
        boolean result = false;

        try {
            HOSTS hosts = new HOSTS();
            if (hosts.isValidHost()) {
                // establish TCP socket connection to server
                TCPClient tcpClient = new TCPClient(hosts.getHost(), hosts.getPort());

                // prepare server request
                result = tcpClient.onSend("4," + sURL);
                tcpClient.close();
            }
        } catch (Exception e) {
            result = false;
        }

        return result;
    }
}
