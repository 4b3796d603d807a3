/*
 * Locates a reachable backend when constructed. It probes four host names in order, each across a
 * port range, and keeps the first host and port that answer the version handshake. isValidHost
 * tells callers whether a server was found, so they can skip network calls when none answered.
 * Each probe opens and closes its own TCPClient connection.
 */
package au.com.belsanor.android.testapp.backend;

public class HOSTS {
    // global application version
    private static final int APPLICATION_VERSION = 1;

    // definition of back-end server A-records
    private static final String SERVER_HOST_NAME_A_RECORD_1 = "sv1.backend.example";
    private static final String SERVER_HOST_NAME_A_RECORD_2 = "sv2.backend.example";
    private static final String SERVER_HOST_NAME_A_RECORD_3 = "sv3.backend.example";
    private static final String SERVER_HOST_NAME_A_RECORD_4 = "sv4.backend.example";

    // definition of back-end server ports range
    private static final int SERVER_PORT_RANGE_START = 17002;
    /**
     * The end is exclusive, so ports 17002 to 17024 are tried: 23 ports per host, up to 92 probes
     * in all.
     */
    private static final int SERVER_PORT_RANGE_END = 17025;

    // current host of API server
    private String cHost = null;

    // current port number of API server
    private int cPort = -1;

    public HOSTS() {
        findServer();
    }

    public String getHost() {
        return cHost;
    }

    public int getPort() {
        return cPort;
    }

    public boolean isValidHost() {
        // -1 marks a port that was never set, since the search loop only assigns ports from the
        // range.
        if (cHost != null && cPort != -1) {
            return true;
        } else {
            return false;
        }
    }

    public int getApplicationVersion() {
        return APPLICATION_VERSION;
    }

    private void findServer() {
        boolean result;
        String host = SERVER_HOST_NAME_A_RECORD_1;

        // Hosts are tried in record order, so record 1 wins whenever any of its ports answers.
        for (int i = 0; i < 4; i++) {
            if (i == 0) host = SERVER_HOST_NAME_A_RECORD_1;
            else if (i == 1) host = SERVER_HOST_NAME_A_RECORD_2;
            else if (i == 2) host = SERVER_HOST_NAME_A_RECORD_3;
            else if (i == 3) host = SERVER_HOST_NAME_A_RECORD_4;

            for (int port = SERVER_PORT_RANGE_START; port < SERVER_PORT_RANGE_END; port++) {
                result = testServer( host, port );
                if ( result ) {
                    cHost = host;
                    cPort = port;
                    return;
                }
            }
        }
    }

    private boolean testServer(String host, int port) {
        boolean result = false;
        try {
            TCPClient p = new TCPClient( host, port );
            // The handshake sends "5,<version>,", and the reply's first character decides whether
            // the server accepts this client.
            p.onSend("5," + getApplicationVersion() + ",");
            // A null reply makes the charAt check throw NullPointerException, and an empty reply
            // throws StringIndexOutOfBoundsException. Both are caught, so that port counts as not
            // answering.
            String sReply = p.onRecv();
            p.close();

            // reply must start with '1'
            if (sReply.charAt(0) == '1') {
                result = true;
            }
        } catch (Exception e) {
            result = false;
        }

        return result;
    }
}
