package com.netease.nrtc.base.callback;

/** Visits user ids one by one. */
public interface UidVisitor {
    /**
     * Returns nothing, so a visitor cannot ask to stop early.
     */
    void visit(long uid);
}
