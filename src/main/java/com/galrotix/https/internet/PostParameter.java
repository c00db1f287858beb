/*
 * An immutable name and value pair that HttpClient writes as one text part of a multipart upload.
 */
package com.galrotix.https.internet;

/**
 * 表单参数
 */
public class PostParameter {

    private final String name;
    private final String value;

    public PostParameter(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
