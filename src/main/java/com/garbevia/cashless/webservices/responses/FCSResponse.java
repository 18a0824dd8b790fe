package com.garbevia.cashless.webservices.responses;

/**
 * The envelope of every server answer: a code, a message for failures, the server's timestamp and
 * the content.
 */
public class FCSResponse<T> {
    public Code code;
    public String message;
    public String timestamp;
    public T content;

    public enum Code {
        OK,
        ERROR
    }
}
