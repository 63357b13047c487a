/*
 * Carries the outcome of one REST call: the URL and method it was made with, whether it succeeded,
 * the HTTP status, and either a RESTSuccess holding the response text or a RESTError. The caller
 * fills it through the setters and hands it on; nothing here stops both data objects from being
 * set or both from being left null. RESTError.newRESTErrorFromJSON turns an error body into a code
 * and a message. When the body is not a JSON object, the raw body is kept as the message.
 */
package edu.calteza.library.net;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Outcome of one RESTRequester call: the success data for a 200 answer, the error data otherwise.
 */
public class RESTResult {

    private String urlString;
    private String requestMethod;
    /**
     * False until setSuccessful is called, so a fresh result reads as failed.
     */
    private boolean successful;
    /**
     * Zero until set. The tests expect the HTTP status here, or
     * RESTRequester.RESPONSE_STATUS_CODE_EXCEPTION when the call threw instead of answering.
     */
    private int responseCode;
    private RESTSuccess successData;
    private RESTError errorData;

    public RESTResult(String urlString, String requestMethod) {
        this.urlString = urlString;
        this.requestMethod = requestMethod;
    }

    public boolean isSuccessful() {
        return successful;
    }

    public void setSuccessful(boolean successful) {
        this.successful = successful;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    public RESTSuccess getSuccessData() {
        return successData;
    }

    public void setSuccessData(RESTSuccess successData) {
        this.successData = successData;
    }

    public RESTError getErrorData() {
        return errorData;
    }

    public void setErrorData(RESTError errorData) {
        this.errorData = errorData;
    }

    /**
     * The response text of a successful request.
     */
    public static class RESTSuccess {
        private String responseData;

        public String getResponseData() {
            return responseData;
        }

        public void setResponseData(String responseData) {
            this.responseData = responseData;
        }
    }

    /**
     * What went wrong: the error the server sent, or the exception that stopped the request.
     */
    public static class RESTError {
        private int errorCode;
        private String message;
        private Exception exception;

        /**
         * Reads {"code": ..., "message": ...} from an error body. A body that is not JSON, or
         * null, becomes the message as it is.
         */
        public static RESTError newRESTErrorFromJSON(String jsonString) {
            RESTError restError = new RESTError();
            // The raw text is set first, so it stays the message when the body is null or fails to
            // parse. For example, "Bad gateway" gives message "Bad gateway", error code 0 and a
            // JSONException.
            restError.setMessage(jsonString);
            if (jsonString != null) {
                try {
                    JSONObject json = new JSONObject(jsonString);
                    // optInt gives 0 when "code" is absent or not a number, so a body without a
                    // code leaves 0 instead of throwing.
                    restError.setErrorCode(json.optInt("code"));
                    // Falls back to the whole body when there is no "message" key, so {"code":5}
                    // keeps {"code":5} as its message while the code becomes 5.
                    restError.setMessage(json.optString("message", jsonString));
                } catch (JSONException e) {
                    // The parse error is kept, while the message stays the raw body and the code
                    // stays 0. A JSON array body also ends here, since JSONObject accepts only an
                    // object.
                    restError.setException(e);
                }
            }
            return restError;
        }

        public int getErrorCode() {
            return errorCode;
        }

        public void setErrorCode(int errorCode) {
            this.errorCode = errorCode;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public Exception getException() {
            return exception;
        }

        public void setException(Exception exception) {
            this.exception = exception;
        }
    }
}
