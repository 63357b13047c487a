package edu.calteza.library.net;

import android.os.AsyncTask;
import android.os.Build;
import android.webkit.CookieManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 간단한 RESTFul 요청을 위한 클래스
 */
public class RESTRequester {

    /**
     * Stored as both the response code and the error code when no HTTP status was received. It can
     * never clash with a real HTTP status.
     */
    public static final int RESPONSE_STATUS_CODE_EXCEPTION = -1;

    /**
     * The read timeout applies to each blocking read, not to the whole response.
     */
    private static final int READ_TIMEOUT_MS = 5000;
    private static final int CONNECTION_TIMEOUT_MS = 5000;

    private static final String REQUEST_METHOD_GET = "GET";
    private static final String REQUEST_METHOD_POST = "POST";
    private static final String REQUEST_METHOD_PUT = "PUT";
    private static final String REQUEST_METHOD_DELETE = "DELETE";

    private static final String KEY_AUTH_KEY = "authKey";

    private String urlString;
    private String requestMethod;
    private String bodyString;
    private String cookieURLString;

    // REST 요청 메서드(간편 사용을 위해)

    /**
     * REST GET 메서드 (HTTP 프로토콜)
     *
     * @param urlString 주소
     * @param completionListener   결과 처리를 위한 Task 완료시 호출될 콜백
     */
    public static RESTRequestTask restGET(String urlString,
                                          RESTRequestCompletionListener completionListener) {
        return request(urlString, REQUEST_METHOD_GET, null, completionListener);
    }

    /**
     * REST GET 메서드 (HTTP 프로토콜)
     *
     * @param urlString 주소
     * @param cookieURLString CookieManager에서 쿠키를 가져올 주소
     * @param completionListener   결과 처리를 위한 Task 완료시 호출될 콜백
     */
    public static RESTRequestTask restGET(String urlString, String cookieURLString,
                                          RESTRequestCompletionListener completionListener) {
        // cookieURLString is the address whose cookies are looked up in the WebView CookieManager.
        // The Cookie header is only added to requests without a body that name a cookie address.
        return request(urlString, REQUEST_METHOD_GET, null, cookieURLString, completionListener);
    }

    /**
     * REST POST method (HTTP 프로토콜)
     *
     * @param urlString 주소
     * @param completionListener   결과 처리를 위한 Task 완료시 호출될 콜백
     * @param bodyString 서버로 보낼 body 데이타 (기본적으로는  JSON 양식을 가정)
     */
    public static RESTRequestTask restPOST(String urlString, String bodyString,
                                           RESTRequestCompletionListener completionListener) {
        return request(urlString, REQUEST_METHOD_POST, bodyString, completionListener);
    }

    /**
     * REST PUT method (HTTP 프로토콜)
     *
     * @param urlString 주소
     * @param completionListener   결과 처리를 위한 Task 완료시 호출될 콜백
     * @param bodyString 서버로 보낼 body 데이타 (기본적으로는  JSON 양식을 가정)
     */
    public static RESTRequestTask restPUT(String urlString, String bodyString,
                                          RESTRequestCompletionListener completionListener) {
        return request(urlString, REQUEST_METHOD_PUT, bodyString, completionListener);
    }

    /**
     * REST DELETE method (HTTP 프로토콜)
     *
     * @param urlString 주소
     * @param completionListener   결과 처리를 위한 Task 완료시 호출될 콜백
     */
    public static RESTRequestTask restDELETE(String urlString,
                                             RESTRequestCompletionListener completionListener) {
        return request(urlString, REQUEST_METHOD_DELETE, null, completionListener);
    }




    /**
     * Starts the request at once and returns the running task. Calling execute on it again throws
     * IllegalStateException.
     */
    private static RESTRequestTask request(String urlString, String requestMethod, String bodyString,
                                           RESTRequestCompletionListener completionListener) {

        RESTRequester requester = new RESTRequester(urlString, requestMethod, bodyString);
        RESTRequestTask requestTask = new RESTRequestTask(completionListener);

        // From Honeycomb on, execute() runs every AsyncTask one after another on a single
        // background thread. The thread pool lets several requests run in parallel instead of
        // queuing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            requestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, requester);
        }
        else {
            requestTask.execute(requester);
        }

        return requestTask;
    }


    private static RESTRequestTask request(String urlString, String requestMethod, String bodyString, String cookieURLString,
                                           RESTRequestCompletionListener completionListener) {

        RESTRequester requester = new RESTRequester(urlString, requestMethod, bodyString, cookieURLString);
        RESTRequestTask requestTask = new RESTRequestTask(completionListener);

        // Same executor choice as the three-argument request(), so cookie requests also run in
        // parallel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            requestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, requester);
        }
        else {
            requestTask.execute(requester);
        }

        return requestTask;
    }

    public String getUrlString() {
        return urlString;
    }

    public void setUrlString(String urlString) {
        this.urlString = urlString;
    }

    public String getRequestMethod() {
        return requestMethod;
    }

    public void setRequestMethod(String requestMethod) {
        this.requestMethod = requestMethod;
    }

    public RESTRequester(String urlString, String requestMethod, String bodyString) {
        this.urlString = urlString;
        this.requestMethod = requestMethod;
        this.bodyString = bodyString;
    }

    public RESTRequester(String urlString, String requestMethod, String bodyString, String cookieURLString) {
        this.urlString = urlString;
        this.requestMethod = requestMethod;
        this.bodyString = bodyString;
        this.cookieURLString = cookieURLString;
    }

    /**
     * Runs on the background thread. Exceptions are turned into error data, so this method hands
     * back a result instead of throwing.
     */
    private RESTResult request() {
        // The result records the URL and method even when the request fails.
        RESTResult restResult = new RESTResult(urlString, requestMethod);
        HttpURLConnection urlConnection = null;

        try {
            URL url = new URL(urlString);
            urlConnection = (HttpURLConnection) url.openConnection();

            // Every request setting must come before getOutputStream() or getResponseCode(),
            // because either call opens the connection and later settings are rejected.
            urlConnection.setRequestMethod(requestMethod);
            urlConnection.setUseCaches(false);
            urlConnection.setAllowUserInteraction(false);
            urlConnection.setConnectTimeout(CONNECTION_TIMEOUT_MS);
            urlConnection.setReadTimeout(READ_TIMEOUT_MS);

            // POST 데이타(JSON)를 서버로 보내기
            if (bodyString == null) {
                // if GET or DELETE request
                urlConnection.setRequestProperty("Content-Length", "0");

                // set cookie
                if (cookieURLString != null) {
                    urlConnection.addRequestProperty("Cookie", CookieManager.getInstance().getCookie(cookieURLString));
                }
            }
            else {
                // Encoded before any length is taken so that Content-Length matches the bytes
                // actually written.
                byte[] postData = bodyString.getBytes("UTF-8");
                int postDataLength = postData.length;
                urlConnection.setDoOutput(true);
                urlConnection.setRequestProperty("Content-Type", "application/json");
                // The streaming length is the UTF-8 byte count, not the character count. For
                // example, the body "é" is 1 character but 2 bytes, so the length sent is 2.
                urlConnection.setFixedLengthStreamingMode(postDataLength);
                urlConnection.setRequestProperty("Content-Length", String.valueOf(postDataLength));
                //Send request
                urlConnection.getOutputStream().write(postData);
            }

            // Sends the request if it is not yet sent and blocks until the status line arrives or
            // a timeout fires.
            int responseStatusCode = urlConnection.getResponseCode();
            restResult.setResponseCode(responseStatusCode);

            // Only 200 counts as success. Every other status, including other 2xx codes, is read
            // from the error stream and stored as error data.
            switch (responseStatusCode) {
                case HttpURLConnection.HTTP_OK: {   //Response Code: 200
                    restResult.setSuccessful(true);

                    RESTResult.RESTSuccess restSuccess = new RESTResult.RESTSuccess();
                    String responseData = getResponseDataFromInputStream(urlConnection.getInputStream());
                    restSuccess.setResponseData(responseData);

                    restResult.setSuccessData(restSuccess);
                }
                break;

                default: {
                    restResult.setSuccessful(false);

                    // responseData is null if the answer has no error body.
                    String responseData = getResponseDataFromInputStream(urlConnection.getErrorStream());
                    RESTResult.RESTError restError = RESTResult.RESTError.newRESTErrorFromJSON(responseData);
                    restResult.setErrorData(restError);
                }
                break;
            }
        }
        catch (MalformedURLException e) {
            restResult.setSuccessful(false);
            restResult.setResponseCode(RESPONSE_STATUS_CODE_EXCEPTION);

            RESTResult.RESTError restError = new RESTResult.RESTError();
            restError.setException(e);
            restError.setErrorCode(RESPONSE_STATUS_CODE_EXCEPTION);
            restError.setMessage("Malformed URL: " + urlString);

            restResult.setErrorData(restError);
        }
        catch (IOException e) {
            restResult.setSuccessful(false);
            restResult.setResponseCode(RESPONSE_STATUS_CODE_EXCEPTION);

            RESTResult.RESTError restError = new RESTResult.RESTError();
            restError.setException(e);
            restError.setErrorCode(RESPONSE_STATUS_CODE_EXCEPTION);
            restError.setMessage(e.getMessage());

            restResult.setErrorData(restError);
        }
        catch (Exception e) {
            RESTResult.RESTError restError = new RESTResult.RESTError();
            restError.setException(e);
            restError.setErrorCode(RESPONSE_STATUS_CODE_EXCEPTION);
            restError.setMessage(e.getMessage());

            restResult.setErrorData(restError);
        }
        finally {
            // Releases the connection on every path, including after exceptions.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

        return restResult;
    }

    /**
     * Decodes with the platform default charset. A newline is appended after every line, including
     * the last, so "a\r\nb" becomes "a\nb\n". Returns null when there is no stream; a failed read
     * throws, so that the request fails.
     */
    private String getResponseDataFromInputStream(InputStream inputStream) throws IOException {
        String responseString = null;

        if (inputStream != null) {
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            String line;
            StringBuilder sb = new StringBuilder();
            while ((line = bufferedReader.readLine()) != null) {
                sb.append(line + "\n");
            }
            bufferedReader.close();
            responseString = sb.toString();
        }

        return responseString;
    }

    /**
     * REST 요청을 위한 비동기 Task
     */
    public static class RESTRequestTask extends AsyncTask<RESTRequester, Void, RESTResult>{

        private RESTRequestCompletionListener completionListener;

        public RESTRequestTask(RESTRequestCompletionListener completionListener) {
            this.completionListener = completionListener;
        }

        public RESTRequestCompletionListener getCompletionListener() {
            return completionListener;
        }

        public void setCompletionListener(RESTRequestCompletionListener completionListener) {
            this.completionListener = completionListener;
        }

        @Override
        protected RESTResult doInBackground(RESTRequester... params) {
            // Only the first requester is used; any others are ignored.
            RESTRequester restRequester = params[0];
            return restRequester.request();
        }

        @Override
        protected void onPostExecute(RESTResult restResult) {
            completionListener.onRequestCompleted(restResult);
            // Drops the listener after its one call so the task no longer holds it. An AsyncTask
            // runs only once, so this listener is never called a second time.
            completionListener = null;      // 콜백 연결 끊기
        }
    }

    /**
     * REST 요청 처리를 위한 콜백 인터페이스
     */
    public interface RESTRequestCompletionListener {
        /**
         * Called on the main thread, because onPostExecute runs there.
         */
        void onRequestCompleted(RESTResult restResult);
    }

}
