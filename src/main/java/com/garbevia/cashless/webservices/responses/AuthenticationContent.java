package com.garbevia.cashless.webservices.responses;

import com.garbevia.cashless.models.LocationGroup;

import java.util.ArrayList;

/**
 * What a successful login answers: who logged in, on which tablet, and the location groups the
 * user may pick.
 */
public class AuthenticationContent {
    private long userId;
    private long tabletId;
    private ArrayList<LocationGroup> locationGroups;

    public long getUserId() {
        return userId;
    }

    public long getTabletId() {
        return tabletId;
    }

    public ArrayList<LocationGroup> getLocationGroups() {
        return locationGroups;
    }
}
