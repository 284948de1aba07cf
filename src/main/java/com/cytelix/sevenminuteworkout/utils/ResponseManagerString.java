package com.cytelix.sevenminuteworkout.utils;

/**
 * Single-method callback that delivers one string response to the listener.
 */
public interface ResponseManagerString {
    void responseArrived(String response);
}
