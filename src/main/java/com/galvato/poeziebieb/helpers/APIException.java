/*
 * Exception carrying the server's JSON error reply; its message is the reply's errormsg, or
 * "unknown - " followed by the whole reply.
 */
package com.galvato.poeziebieb.helpers;

import org.json.JSONObject;

public class APIException extends Exception
{
    private static final long serialVersionUID = -270773836286913433L;
    protected JSONObject object;

    public APIException(JSONObject object)
    {
        super(object.optString("errormsg", "unknown - " + object.toString()));
        this.object = object;
    }

    public JSONObject getObject()
    {
        return object;
    }
}
