package com.garbevia.cashless.webservices.pojos;

/**
 * The wristband part of a registration; the PIN travels encrypted.
 */
public class Wristband {
    private String uid;
    private String nickname;
    private String pin;

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }
}
