/*
 * Parses a server reply into its statues, method and value strings; a missing key, a non-string
 * value or non-JSON text throws inside the try and yields null.
 */
package com.evlazo.note.network.operation;

import org.json.JSONObject;

public class NetResult {
    public String statues = "";
    public String method = "";
    public String value = "";

    public static NetResult getJsonResult(String res) {
        NetResult rst = null;
        try {
            JSONObject jb = new JSONObject(res);
            rst = new NetResult();
            rst.statues = (String) jb.get("statues");
            rst.method = (String) jb.get("method");
            rst.value = (String) jb.get("value");
        } catch (Exception e) {
            rst = null;
        }
        return rst;
    }
}
