/*
 * Holds one multipart text field: the Content-Type for its part header and the value written as
 * its body.
 */
package com.pridelix.appspeed.ott.request;

public final class FormPart {
    public String contentType;
    public String value;

    public FormPart(String contentType, String value) {
        this.contentType = contentType;
        this.value = value;
    }
}
