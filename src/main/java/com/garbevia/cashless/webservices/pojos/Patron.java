package com.garbevia.cashless.webservices.pojos;

/**
 * The patron part of a registration.
 */
public class Patron {
    private String email;

    public void setEmail(String email) {
        this.email = email;
    }
}
