/*
 * Wraps one TCP socket for a line-based text exchange. onSend writes the string as is, with no
 * line terminator added, and flushes it. onRecv reads up to the next newline. A failed connect
 * sets the socket to null instead of throwing. Later onSend, onRecv and close calls then fail
 * inside their own catch blocks and return false, null or nothing.
 */
package au.com.belsanor.android.testapp.backend;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;

public class TCPClient {
    private Socket socket;
    private PrintWriter printWriter;
    private BufferedReader reader;

    public TCPClient(String ip, int port) {
        try {
            socket = new Socket( ip, port);
            // Auto-flush is off, so onSend flushes explicitly after each print.
            printWriter = new PrintWriter(socket.getOutputStream(), false);
            reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
        } catch (Exception e) {
            socket = null;
        }
    }

    // returns NULL if receive failed
    public String onRecv() {
        String buffer = null;

        try {
            // Blocks until a newline or end of stream arrives; end of stream returns null.
            buffer = reader.readLine();
        } catch (Exception e) {
            buffer = null;
        }

        return buffer;
    }

    // returns TRUE if send success
    public boolean onSend(String buff) {
        boolean isSend = false;

        try {
            printWriter.print(buff);
            printWriter.flush();
            // the writer keeps an I/O error to itself until checkError is asked
            isSend = !printWriter.checkError();
        } catch (Exception e) {
            isSend = false;
        }

        return isSend;
    }

    public void close() {
        try {
            // Closing the socket also closes the writer and reader built on its streams.
            socket.close();
        } catch (Exception e) {
        }
    }

}
