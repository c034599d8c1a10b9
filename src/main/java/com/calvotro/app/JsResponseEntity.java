/*
 * Plain holder for a result code and message, serialized to JSON for script callbacks.
 */
package com.calvotro.app;

public class JsResponseEntity {
    public JsResponseEntity(){}
    public JsResponseEntity(String code, String result) {
        this.code = code;
        this.result = result;
    }

    public String code;
    public String result;
}
