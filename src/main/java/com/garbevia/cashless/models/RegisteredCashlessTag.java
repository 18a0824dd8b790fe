package com.garbevia.cashless.models;

/**
 * A wristband with a registered card. A list shows it as its own text: nickname and UID.
 */
public class RegisteredCashlessTag extends BaseModel implements CharSequence {
    private String uid;
    private String nickname;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    @Override
    public int length() {
        return toString().length();
    }

    @Override
    public char charAt(int index) {
        return toString().charAt(index);
    }

    @Override
    public CharSequence subSequence(int start, int end) {
        return toString().subSequence(start, end);
    }

    @Override
    public String toString() {
        return nickname + " (" + uid + ")";
    }
}
