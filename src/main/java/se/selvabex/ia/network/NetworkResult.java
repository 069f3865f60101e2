/*
 * Classifies a BackendResponse by status code at construction and calls at most one hook: 200,
 * 401, 500, 470 and 471 each get their own, and any other code reaches onException only when the
 * response carries an exception. The hooks do nothing here; subclasses override them to react.
 */
package se.selvabex.ia.network;

import java.net.HttpURLConnection;

import org.json.JSONObject;

import se.selvabex.ia.user.UserModel;

public class NetworkResult {
    private static final int HTTP_STATUS_CODE_WRONG_APP_VERSION = 470;
    private static final int HTTP_STATUS_CODE_NO_PERMISSION = 471;
    private int httpStatusCode;
    private UserModel userModel;

    public NetworkResult(BackendResponse response) {
        handleResult(response);
    }

    public NetworkResult(BackendResponse response, UserModel userModel) {
        // Set before dispatch so that overridden hooks can read getUserModel.
        this.userModel = userModel;
        handleResult(response);
    }

    /**
     * Runs from the constructors, so an overriding hook executes before the subclass's own field
     * initializers and constructor body.
     */
    private void handleResult(BackendResponse response) {
        JSONObject result = response.getJsonData();
        httpStatusCode = response.getStatusCode();
        Exception e = response.getException();
        switch (httpStatusCode) {
            case HttpURLConnection.HTTP_OK:
                onServerStatusOK(result);
                break;
            case HttpURLConnection.HTTP_UNAUTHORIZED:
                onServerStatusUnauthorized();
                break;
            case HttpURLConnection.HTTP_INTERNAL_ERROR:
                onServerStatusInternalServerError();
                break;
            case HTTP_STATUS_CODE_WRONG_APP_VERSION:
                onServerStatusWrongAppVersion(result);
                break;
            case HTTP_STATUS_CODE_NO_PERMISSION:
                onServerStatusNoAppPermission();
                break;
            default:
                // For example, status -1 from a failed request with its exception reaches
                // onException; a listed code never does, even when an exception is present.
                if ((e != null)) {
                    onException(e);
                }
                break;
        }
    }

    protected void onServerStatusOK(final JSONObject result){}

    protected void onServerStatusUnauthorized(){}

    protected void onServerStatusInternalServerError(){}

    protected void onServerStatusWrongAppVersion(final JSONObject result){}

    protected void onServerStatusNoAppPermission(){}

    protected void onException(Exception e){}

    public final int getHttpStatusCode() {
        return httpStatusCode;
    }

    public UserModel getUserModel() {
        return userModel;
    }
}
