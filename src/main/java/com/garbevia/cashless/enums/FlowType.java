package com.garbevia.cashless.enums;

/**
 * Which flow the shared screens (email and PIN) are part of.
 */
public enum FlowType {
    ADD_PATRON_LOADED_FUNDS,
    REGISTER_OPEN_LOPP
}
