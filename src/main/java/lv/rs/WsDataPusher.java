package lv.rs;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.URL;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicLong;

import org.json.simple.JSONObject;

/**
 * Timer task to get password generator webservice processed requests and pass
 * them to dashboard data publish url
 * 
 */
public class WsDataPusher extends TimerTask {

    private String publishUrl = null;
    private HttpURLConnection httpcon = null;
    private AtomicLong requestCounter = null;
    private OutputStream os = null;

    /**
     * Constructor
     * 
     * @param requestCounter
     *            atomicLong counter
     * @param publishUrl
     *            dashboard data publish URL
     */
    public WsDataPusher(AtomicLong requestCounter, String publishUrl) {
	this.requestCounter = requestCounter;
	this.publishUrl = publishUrl;
	init();
    }

    private void init() {

    }

    @SuppressWarnings("unchecked")
    private JSONObject getJson(String data) {
	JSONObject jsonObject = new JSONObject();
	jsonObject.put("auth_token", "YOUR_AUTH_TOKEN");
	jsonObject.put("value", data);
	return jsonObject;
    }

    /**
     * An exception escaping run() would end the Timer thread and stop all later pushes, so I/O
     * errors are caught here.
     */
    @Override
    public void run() {
	try {
	    // A connection carries a single request, so a new one is opened on every timer tick.
	    this.httpcon = (HttpURLConnection) new URL(
		    this.publishUrl).openConnection();
	    this.httpcon.setDoOutput(true);
	    this.httpcon.setRequestProperty("Content-Type", "application/json");
	    this.httpcon.setRequestProperty("Accept", "application/json");
	    this.httpcon.setRequestMethod("POST");
	    this.httpcon.connect();
	    // Sends the current count as a decimal string under "value".
	    JSONObject jsonObject = getJson(this.requestCounter.toString());
	    byte[] outputBytes = jsonObject.toString().getBytes("UTF-8");
	    try {
		this.os = this.httpcon.getOutputStream();
	    } catch (ProtocolException e) {
		System.err.println("Error: Unable to push data to dashboard");
	    }
	    this.os.write(outputBytes);
	    this.os.close();
	    // Only 204 (No Content) counts as success; any other status is logged with the sent value.
	    if (httpcon.getResponseCode() != 204) {
		System.out.println("Sent Data: "
			+ this.requestCounter.toString());
		System.out.println(httpcon.getResponseMessage());
	    }
	} catch (SocketException e) {
	    // SocketException extends IOException, so it has to be caught before the general
	    // IOException.
	    System.err.println("Error: Unable to connect to dashboard");
	} catch (IOException e) {
	    e.printStackTrace();
	} finally {
	    // Released after every push, failed or not; the stream is buffered in memory until the
	    // response is read, and disconnect() closes the socket under it.
	    if (this.httpcon != null) {
		this.httpcon.disconnect();
	    }
	}
    }
}
