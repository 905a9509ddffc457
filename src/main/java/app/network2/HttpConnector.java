/*
 * Performs one HTTP request synchronously with HttpsURLConnection and turns the outcome into a
 * ConnectionResponse. doRequest encodes the request's name/value pairs, adds auth and gzip
 * headers, opens the connection, optionally installs a TLS socket factory and hostname verifier,
 * writes any POST body, then reads the body for 200 or 201 or records the status otherwise.
 * Exceptions are turned into application error codes by errorResponse. The activity, timeouts,
 * socket factory and hostname verifier are static, so every instance shares them and the TLS
 * objects are cached across requests.
 */
package app.network2;

import android.app.Activity;
import android.util.Base64;

import http.HttpMethod;
import connection.InputType;
import app.util.NetworkUtils;
import connection.ProtocolType;
import connection.SslMode;

import com.tarento.android.bean.ConnectionRequest;
import com.tarento.android.bean.ConnectionResponse;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.ClientProtocolException;

public class HttpConnector implements ConnectionExecutor {
    /**
     * Set by each constructor call; errorResponse uses it to tell an offline device from other I/O
     * failures.
     */
    private static Activity activity = null;
    private static HostnameVerifier hostnameVerifier = null;
    private static SSLSocketFactory sslSocketFactory = null;
    /**
     * Timeouts in milliseconds; because they are static, the constructor's lowered connect timeout
     * also applies to requests made by later instances.
     */
    private static int readTimeout = 20000;
    private static int connectTimeout = 10000;

    HttpConnector(Activity activity) {
        HttpConnector.activity = activity;
        // With no network detected, the connect timeout drops from 10000 to 5000 ms.
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            connectTimeout = 5000;
        }

    }

    /**
     * Wraps the stream in GZIP decoding only when asked, then reads it as UTF-8 text line by line.
     */
    private static String readStream(InputStream input, boolean gzipped) throws IOException {
        InputStream source = input;
        if (gzipped) {
            source = new GZIPInputStream(input);
        }

        BufferedReader reader = null;

        try {
            reader = new BufferedReader(new InputStreamReader(source, "UTF-8"));
            StringBuilder builder = new StringBuilder();

            while (true) {
                String line = reader.readLine();
                if (line == null) {
                    return builder.toString();
                }

                // readLine strips terminators, so every line, the last included, gets a single \n:
                // "a\r\nb" becomes "a\nb\n".
                builder.append(line).append("\n");
            }
        } finally {
            if (reader != null) {
                reader.close();
            }

            // Closing the reader already closes the wrapped streams; these closes cover the case
            // where the reader was never created.
            source.close();
            if (gzipped) {
                input.close();
            }

        }
    }

    /**
     * Builds "Basic " plus Base64 of "user:password" in the URL-safe alphabet without line breaks;
     * for user "u" and password "p" the value is "Basic dTpw". The bytes come from the platform
     * default charset.
     */
    private static String basicAuthHeader(UsernamePasswordCredentials credentials) {
        String userName = credentials.getUserName();
        String password = credentials.getPassword();
        StringBuilder header = new StringBuilder();
        StringBuilder pair = new StringBuilder();
        pair.append(userName);
        pair.append(":");
        pair.append(password);
        return header.append("Basic ").append(Base64.encodeToString(pair.toString().getBytes(), Base64.URL_SAFE | Base64.NO_WRAP)).toString();
    }

    /**
     * Created once and cached in the static field; later calls return the same factory.
     */
    private static SSLSocketFactory createSocketFactory() throws KeyManagementException, NoSuchAlgorithmException {
        if (sslSocketFactory == null) {
            SSLContext context = SSLContext.getInstance("SSL");
            // null trust managers select the platform's default certificate validation
            context.init(null, null, new SecureRandom());
            sslSocketFactory = context.getSocketFactory();
        }

        return sslSocketFactory;
    }

    /**
     * Caches the platform default verifier on first use.
     */
    private static HostnameVerifier getHostnameVerifier() {
        if (hostnameVerifier == null) {
            hostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
        }

        return hostnameVerifier;
    }

    private static SSLContext getSslContext() {
        return null;
    }

    /**
     * Builds a failure response with the request id plus an error message and code chosen from
     * errorCode; an unrecognised code leaves message and code unset.
     */
    private ConnectionResponse errorResponse(int errorCode, String message, int requestId) {
        ConnectionResponse response = new ConnectionResponse();
        response.setRequestId(requestId);
        switch (errorCode) {
            case 1003:
                response.setErrorMessage("ClientProtocolException");
                response.setResponseCode(1003);
                break;
            case 1004:
                // Code 1004 covers every IOException; the activity's network check splits it into
                // "No Internet" and a generic I/O message.
                if (activity != null && !NetworkUtils.isNetworkAvailable(activity)) {
                    response.setErrorMessage("No Internet");
                    response.setResponseCode(1004);
                } else {
                    response.setErrorMessage("IOEXCEPTION");
                    response.setResponseCode(1004);
                }
                break;
            case 1005:
                response.setErrorMessage("UnsupportedEncodingException");
                response.setResponseCode(1005);
                break;
            case 1006:
                response.setErrorMessage("SSL Certificate Exception");
                response.setResponseCode(1006);
                break;
            case 1007:
                response.setErrorMessage("SocketTimeoutException");
                response.setResponseCode(1007);
        }

        return response;
    }

    @Override
    public final ConnectionResponse execute(ConnectionRequest request) {
        return this.doRequest(request);
    }

    /**
     * Single pass from request to response; the catch clauses convert every Exception, so callers
     * get a ConnectionResponse instead of an exception.
     */
    public final ConnectionResponse doRequest(ConnectionRequest request) {
        ConnectionResponse response = new ConnectionResponse();
        response.setRequestId(request.getRequestId());

        try {
            HashMap<String, String> nameValuePairs = request.getNameValuePairs();
            StringBuilder query;
            // Example: pairs {q: "a b"} give "q=a+b&"; each pair ends with &, and pair order
            // follows HashMap iteration. No pairs leaves query null.
            if (nameValuePairs != null && !nameValuePairs.isEmpty()) {
                query = new StringBuilder();
                for (Map.Entry<String, String> entry : nameValuePairs.entrySet()) {
                    query.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
                    query.append("=");
                    query.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
                    query.append("&");
                }
            } else {
                query = null;
            }

            // Headers are added to the map returned by getHeaders, which must be non-null because
            // it is read later without a check.
            HashMap<String, String> headers = request.getHeaders();
            if (request.getUsernamePasswordCredentials() != null) {
                headers.put("Authorization", basicAuthHeader(request.getUsernamePasswordCredentials()));
            }

            if (request.isZipEnable()) {
                headers.put("Accept-Encoding", "gzip");
            }

            HttpMethod httpMethod = request.getHttpMethod();
            if (request.getUrl().contains("http:")) {
                request.setProtocolType(ProtocolType.HTTP);
            }

            HttpsURLConnection connection;
            String body;
            // GET, PUT and DELETE send the pairs as a query string and no body; POST sends them,
            // or the raw post string, as the body.
            switch (httpMethod) {
                case GET:
                case PUT:
                case DELETE: {
                    StringBuilder url = new StringBuilder();
                    url.append(request.getUrl());
                    url.append(query != null && query.length() > 0 ? "?" + query.toString() : "");
                    connection = (HttpsURLConnection) (new URL(url.toString())).openConnection();
                    SSLContext context = getSslContext();
                    if (context != null) {
                        connection.setSSLSocketFactory(context.getSocketFactory());
                    }
                    body = null;
                    break;
                }
                case POST: {
                    connection = (HttpsURLConnection) (new URL(request.getUrl())).openConnection();
                    SSLContext context = getSslContext();
                    if (context != null) {
                        connection.setSSLSocketFactory(context.getSocketFactory());
                    }
                    connection.setDoOutput(true);
                    // NAME_PAIR form bodies reuse the query built above and set the form
                    // Content-Type; any other input type sends no body.
                    if (request.getInputType() == InputType.NAME_PAIR) {
                        body = query.toString();
                        headers.put("Content-Type", "application/x-www-form-urlencoded");
                    } else if (request.getInputType() == InputType.STRING) {
                        body = request.getPostString();
                    } else {
                        body = null;
                    }
                    break;
                }
                default:
                    body = null;
                    connection = null;
                    break;
            }

            connection.setRequestMethod(httpMethod.toString());
            ProtocolType protocolType = request.getProtocolType();
            SslMode sslMode = request.getSslMode();
            // Custom TLS setup happens only for HTTPS requests in SSL_VALIDATE mode; otherwise no
            // factory or verifier is installed at this step.
            if (protocolType == ProtocolType.HTTPS && sslMode == SslMode.SSL_VALIDATE) {
                SSLContext context = getSslContext();
                if (context != null) {
                    connection.setSSLSocketFactory(context.getSocketFactory());
                } else {
                    connection.setSSLSocketFactory(createSocketFactory());
                }
                connection.setHostnameVerifier(getHostnameVerifier());
            }

            if (!headers.isEmpty()) {
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    connection.setRequestProperty(entry.getKey(), entry.getValue());
                }
            }

            // Caching is turned off and the static timeouts are read at this point, so the values
            // in effect when the request runs are the ones used.
            connection.setUseCaches(false);
            connection.setInstanceFollowRedirects(false);
            connection.setConnectTimeout(connectTimeout);
            connection.setReadTimeout(readTimeout);

            // The body is written before connect; getOutputStream opens the connection itself, so
            // the later connect call has no further effect. Bytes use the platform default
            // charset.
            if (httpMethod == HttpMethod.POST && body != null) {
                OutputStream output = null;
                try {
                    output = connection.getOutputStream();
                    output.write(body.getBytes());
                } finally {
                    if (output != null) {
                        try {
                            output.close();
                        } catch (IOException e) {
                        }
                    }
                }
            }

            connection.connect();
            // getResponseCode sends the request if needed and waits for the status; headers are
            // stored for every outcome.
            int responseCode = connection.getResponseCode();
            response.setConnectionResponseHeader(connection.getHeaderFields());
            // 200 and 201 count as success; any other status, such as 404, returns the server's
            // reason phrase as the error message with the status as response code and no body.
            if (responseCode != HttpURLConnection.HTTP_OK && responseCode != HttpURLConnection.HTTP_CREATED) {
                if (responseCode != HttpURLConnection.HTTP_MOVED_PERM && responseCode != HttpURLConnection.HTTP_MOVED_TEMP) {
                    response.setErrorMessage(connection.getResponseMessage());
                    response.setResponseCode(responseCode);
                    return response;
                }

                // redirects are not followed; the target is reported instead
                response.setErrorMessage(connection.getHeaderField("Location"));
                response.setResponseCode(responseCode);
                return response;
            }

            // Gzip decoding follows the request's zip flag, not the response's Content-Encoding
            // header.
            response.setResponseString(readStream(connection.getInputStream(), request.isZipEnable()));
            return response;
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            return this.errorResponse(1007, null, request.getRequestId());
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            return this.errorResponse(1003, null, request.getRequestId());
        } catch (IOException e) {
            e.printStackTrace();
            return this.errorResponse(1004, null, request.getRequestId());
        } catch (Exception e) {
            e.printStackTrace();
            return this.errorResponse(1006, null, request.getRequestId());
        }
    }
}
