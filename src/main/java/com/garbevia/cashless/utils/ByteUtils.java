package com.garbevia.cashless.utils;

public class ByteUtils {
    /**
     * Reverse byte ID string. Receives a string with hex numbers and convert them to reverse order.
     * Example, receive "76543210" and return "10325476".
     *
     * @param rawStringId
     * @return Reversed ID
     */
    public static String reverseByteString(String rawStringId) {
        StringBuilder reversedRawString = new StringBuilder();
        // Walks pairs from the end, so "A1B2" gives "B2A1". An odd-length input throws on the last
        // pair, and an empty input returns "".
        for (int index = rawStringId.length(); index > 0; index -= 2) {
            reversedRawString.append(rawStringId.substring(index - 2, index));
        }

        return reversedRawString.toString().toUpperCase();
    }
}
