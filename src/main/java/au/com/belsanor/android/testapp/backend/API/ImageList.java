/*
 * Fetches the image list for this device in the constructor. It reads the Android device
 * identifier, finds a server through HOSTS, and sends a request of the form "0,<app
 * version>,<device id>". It reads a single reply line and parses it with Gson into ApiImageList.
 * The outcome is exposed through getSuccess and getServerReply, so callers should check getSuccess
 * first.
 */
package au.com.belsanor.android.testapp.backend.API;

import android.content.Context;
import android.provider.Settings;

import au.com.belsanor.android.testapp.backend.HOSTS;
import au.com.belsanor.android.testapp.backend.TCPClient;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class ImageList {


	// api reply object (Image list object)
	private ApiImageList sReply;
	private boolean success = false;

    public ImageList(Context androidContext) {
        // Settings.Secure.ANDROID_ID gives a per-device identifier string that is sent as the
        // request's third field.
        String device_identifier = Settings.Secure.getString(androidContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        this.success = fetchServerReply( device_identifier );
    }

    private boolean fetchServerReply( String sDevID ) {
        boolean result = false;

        try {
            HOSTS hosts = new HOSTS();
            if (hosts.isValidHost()) {
                // establish TCP socket connection
                TCPClient tcpClient = new TCPClient(hosts.getHost(), hosts.getPort());
                Gson gson = new Gson();

                // prepare server request
                tcpClient.onSend("0," + hosts.getApplicationVersion() + "," + sDevID);

                // get server reply
                String serverReply = tcpClient.onRecv();
                tcpClient.close();
                if (serverReply != null) {
                    // A JSON syntax error throws here and is caught below, so success becomes
                    // false while sReply stays unset.
                    sReply = gson.fromJson(serverReply, ApiImageList.class);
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

    /**
     * Null when the request failed before a reply was parsed.
     */
    public ApiImageList getServerReply() {
        return sReply;
    }

    public boolean getSuccess() {
		return success;
	}

    public class ApiImageList {
        /**
         * This field has no SerializedName, so Gson reads it from the JSON key "images", unlike
         * the one-letter keys used inside each Image.
         */
        public Image[] images;

        public Image[] getApiImageList() {
            return images;
        }

        public class Image {
            @SerializedName("a")
            private String imageUrl;
            @SerializedName("b")
            private String imageId;
            @SerializedName("c")
            private String likes;
            @SerializedName("d")
            private String disLikes;
            @SerializedName("e")
            private String commentCount;

            public String getImageUrl() {
                return imageUrl;
            }
            public String getImageId() { return imageId; }
            public String getLikes() { return likes; }
            public String getDisLikes() { return disLikes; }
            public String getCommentCount() { return commentCount; }
        }
    }
}
