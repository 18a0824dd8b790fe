/*
 * Splits a swipe's raw text into up to three tracks with regular expressions, each running from
 * its start sentinel to the next question mark. Track 2 is searched only after the end of track 1,
 * and track 3 only after track 2, so a later track never matches an earlier one again.
 */
package com.garbevia.tools.model;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The tracks of a card reader's raw text: track 1 ("%...?"), track 2 (";...?") and a further
 * track 3 after them. A track that is absent is null.
 */
public class CCData {
    private static final Pattern TRACK_1 = Pattern.compile("%[^?]*\\?");
    private static final Pattern TRACK_2 = Pattern.compile(";[^?]*\\?");
    /**
     * Track 3 may start with ';' or '+'.
     */
    private static final Pattern TRACK_3 = Pattern.compile("[;+][^?]*\\?");

    private String track1;
    private String track2;
    private String track3;

    public CCData(String rawData) {
        // Null raw data leaves all three tracks null.
        if (rawData == null) {
            return;
        }

        int end = 0;
        Matcher matcher = TRACK_1.matcher(rawData);
        if (matcher.find()) {
            track1 = matcher.group();
            end = matcher.end();
        }

        matcher = TRACK_2.matcher(rawData);
        // Example: for "%B1?;22?;33?", track 1 is "%B1?" and ends at 4, track 2 is ";22?" from
        // there, and track 3 is ";33?"; with no track 2, track 3 stays null.
        if (matcher.find(end)) {
            track2 = matcher.group();
            end = matcher.end();

            matcher = TRACK_3.matcher(rawData);
            if (matcher.find(end)) {
                track3 = matcher.group();
            }
        }
    }

    public String getTrack1() {
        return track1;
    }

    public String getTrack2() {
        return track2;
    }

    public String getTrack3() {
        return track3;
    }
}
