/*
 * Fetches one page of comments for an image, doing the whole network exchange inside the
 * constructor. It gets a server from HOSTS, sends a comma-separated request whose first field is
 * 3, reads one reply line and parses it with Gson into CommentList. Callers check getSuccess
 * before using getCommentList. Comment text arrives encoded and is decoded by StringEncoder only
 * when comment() is called on each entry.
 */
package au.com.belsanor.android.testapp.backend.API;

import au.com.belsanor.android.testapp.backend.HOSTS;
import au.com.belsanor.android.testapp.backend.TCPClient;
import au.com.belsanor.android.testapp.frontend.extra_functions.StringEncoder;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class FetchComments {
	// maximum comments per single call
	public static final int MAX_COMMENTS_PER_CALL = 20;
	
	/**
	 * Stays false when no server was found, the reply was null, or any step threw, including a
	 * Gson parse error.
	 */
	private boolean success = false;
	
	// comment list object
	private CommentList sReply = null;
	
	public FetchComments (String sImageID, int pageNumber) {
		success = fetchServerReply( sImageID, pageNumber );
	}

	private boolean fetchServerReply( String sImageID, int pageNumber ) {
        boolean result = false;

        try {
            HOSTS hosts = new HOSTS();
            if (hosts.isValidHost()) {
                // establish TCP socket connection
                TCPClient tcpClient = new TCPClient(hosts.getHost(), hosts.getPort());
                Gson gson = new Gson();

                // prepare server request
                tcpClient.onSend("3," + sImageID + "," + pageNumber);

                // get server reply
                String serverReply = tcpClient.onRecv();
                // The socket is closed before parsing, so a malformed reply cannot leave the
                // connection open.
                tcpClient.close();
                if ( serverReply != null ) {
                    sReply = gson.fromJson(serverReply, CommentList.class);
                    result = true;
                } else {
                    result = false;
                }
            } else {
                result = false;
            }
        } catch (Exception e) {
            result = false;
        }

        return result;
	}
	
	public CommentList.Comment[] getCommentList() {
		// Null when the fetch failed before a reply was parsed, so callers must handle null as
		// well as checking getSuccess.
		if ( sReply == null ) return null;
        return sReply.getList();
	}
	
	public boolean getSuccess() {
		return success;
	}

    public class CommentList {
        /**
         * The reply uses one-letter JSON keys: "l" holds the array, and each entry maps "a", "b"
         * and "c" to time stamp, user name and encoded comment text.
         */
        @SerializedName("l")
        private Comment[] comments;

        public Comment[] getList() {
            return comments;
        }

        public class Comment {
            @SerializedName("a")
            private long timeStamp;
            @SerializedName("b")
            private String userName;
            @SerializedName("c")
            private String comment;

            public long timeStamp() {
                return timeStamp;
            }
            public String userName() { return userName; }

            public String comment() {
                return StringEncoder.Decode( comment );
            }
        }
    }
}
