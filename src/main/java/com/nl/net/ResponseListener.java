package com.nl.net;

/**
 * Receives a request's body, or null when the request failed.
 */
public interface ResponseListener {
    void onResponse(String response);
}
