package com.velrivel.android.consumer.model.error;

/**
 * An API or network failure as the screens show it: a code (such as "app_no_internet_connection")
 * and a message. It is a Throwable because it travels as the Rx error that VelrivelService hands
 * to the error actions.
 */
public class ResponseError extends RuntimeException {

    private final String errorCode;
    private final String errorMessage;

    public ResponseError(String errorCode, String errorMessage) {
        // Passing the message up makes getMessage() return the same text as getErrorMessage(), so
        // logs show it.
        super(errorMessage);
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public ResponseError(String errorCode, String errorMessage, Throwable cause) {
        // The cause is kept so that the underlying exception stays in the stack trace.
        super(errorMessage, cause);
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
