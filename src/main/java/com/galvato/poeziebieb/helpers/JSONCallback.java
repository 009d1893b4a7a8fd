/*
 * Receives a request's outcome: either the parsed reply or the failure.
 */
package com.galvato.poeziebieb.helpers;

import org.json.JSONObject;

public interface JSONCallback
{
    void onResultRecieved(JSONObject object);
    void onException(Exception e);
}
