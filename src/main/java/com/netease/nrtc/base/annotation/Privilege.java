package com.netease.nrtc.base.annotation;

/** Access level of a parameter key; a level sees its own keys and those of the levels before it. */
public enum Privilege {
    /**
     * Order matters: RtcParameters.checkPrivilege compares ordinals, so a new level must be placed
     * by rank.
     */
    PUBLIC,
    PROTECTED
}
