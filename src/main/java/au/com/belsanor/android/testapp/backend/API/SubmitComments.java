/*
 * Posts a user comment for an image. It encodes the text with StringEncoder using MAX_SYMBOLS and
 * wraps it with the user name in UserComment. Gson serialises that to JSON, which is sent as
 * "2,<imageId>,<json>" over a fresh TCP connection. No reply is read. A true result means only
 * that the write was flushed without error.
 */
package au.com.belsanor.android.testapp.backend.API;

import au.com.belsanor.android.testapp.backend.HOSTS;
import au.com.belsanor.android.testapp.backend.TCPClient;
import au.com.belsanor.android.testapp.frontend.extra_functions.StringEncoder;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class SubmitComments {
	// community comment object
	private UserComment usrComment;
	
	public SubmitComments() {
		
	}
	
	// symbol parameter passed to the comment encoder
	private static final int MAX_SYMBOLS = 16;
	
	public boolean submit( String sImageID, String sUserName, String sComment ) {
        boolean result = false;

        try {
            HOSTS hosts = new HOSTS();
            // A new HOSTS probes the servers on every submit, so each call may pay for the full
            // server search.
            if (hosts.isValidHost()) {
                // prepare user post request
                usrComment = new UserComment(sUserName, StringEncoder.Encode(sComment, MAX_SYMBOLS));

                // open TCP socket connection to server
                TCPClient tcpClient = new TCPClient(hosts.getHost(), hosts.getPort());

                Gson gson = new Gson();

                // prepare server request
                result = tcpClient.onSend("2," + sImageID + "," + gson.toJson(usrComment));
                tcpClient.close();
            }
        } catch (Exception e) {
            result = false;
        }

        return result;
	}

    /**
     * The JSON keys "b" and "c" are the same keys that FetchComments reads back for a comment's
     * user name and text.
     */
    private class UserComment {
        @SerializedName("b")
        private String userName;
        @SerializedName("c")
        private String commentText;

        protected UserComment(String userName, String commentText) {
            this.userName = userName;
            this.commentText = commentText;
        }
    }

}
