/*
 * Sends one HTTP request to the URL given at construction, with the token in an Authorization
 * header, and returns the response body as a string. Non-GET requests write the body as UTF-8, and
 * the status code is kept for getStatusCode. I/O errors are printed and the result falls back to
 * an empty string.
 */
package app.network;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class ApiClient {

    /**
     * Set by the last request that got a response code; if the connection fails before that, it
     * keeps its earlier value, which starts at 0.
     */
    private int statusCode;
    /** The payee-details address, from the app's setting payee_details_url */
    private String requestString;

    public ApiClient(String requestString) {
        this.requestString = requestString;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String request(String requestMethod, String body, String token){

        String responseString = "";
        URL url = null;
        try {
            url = new URL(requestString);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        try {
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            try {
                urlConnection.setRequestMethod(requestMethod);
                urlConnection.setRequestProperty("Authorization", "Token "+token);
                if (!"GET".equals(requestMethod)) {
                    urlConnection.setDoOutput(true);
                    DataOutputStream dataOutputStream  = new DataOutputStream(urlConnection.getOutputStream());
                    // The body is encoded as UTF-8 before it is written.
                    dataOutputStream.write(body.toString().getBytes(StandardCharsets.UTF_8));
                    dataOutputStream.flush();
                    dataOutputStream.close();
                }

                statusCode = urlConnection.getResponseCode();
                    // HttpURLConnection throws IOException from getInputStream for error codes
                    // such as 404, so those calls return an empty string while statusCode still
                    // holds the code.
                    BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    StringBuffer sb = new StringBuffer();
                    String line;
                    while ((line = br.readLine()) != null) {
                        // readLine drops line terminators, so a multi-line body comes back joined
                        // with no separators.
                        sb.append(line);
                    }
                    br.close();
                    responseString = sb.toString();
            } catch (ProtocolException e) {
                e.printStackTrace();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return responseString;
    }
}
