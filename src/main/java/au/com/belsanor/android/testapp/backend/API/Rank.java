/*
 * Sends like and dislike votes for an image as "1,<imageId>,1" and "1,<imageId>,0". The server
 * search in HOSTS runs once, when Rank is constructed, and every later vote reuses that result. No
 * reply is read. A true result only means the request was flushed without a writer error.
 */
package au.com.belsanor.android.testapp.backend.API;

import au.com.belsanor.android.testapp.backend.HOSTS;
import au.com.belsanor.android.testapp.backend.TCPClient;

public class Rank {
    private HOSTS hosts;

    public Rank() {
        hosts = new HOSTS();
    }

    public boolean setLike(String imageId) {
        boolean result = false;

        try {
            // If no server answered when this object was built, every vote returns false without
            // searching again.
            if (hosts.isValidHost()) {
                // establish TCP socket connection to server
                TCPClient tcpClient = new TCPClient(hosts.getHost(), hosts.getPort());

                // prepare server request
                result = tcpClient.onSend("1," + imageId + ",1");
                tcpClient.close();
            }
        } catch (Exception e) {
            result = false;
        }

        return result;
    }

    public boolean setDisLike(String imageId) {
        boolean result = false;

        try {
            if (hosts.isValidHost()) {
                // establish TCP socket connection to server
                TCPClient tcpClient = new TCPClient(hosts.getHost(), hosts.getPort());

                // prepare server request
                result = tcpClient.onSend("1," + imageId + ",0");
                tcpClient.close();
            }
        } catch (Exception e) {
            result = false;
        }

        return result;
    }
}
