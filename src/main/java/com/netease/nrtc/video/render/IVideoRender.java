package com.netease.nrtc.video.render;

/** Render target of the application; it is attached to at most one user (session) at a time. */
public interface IVideoRender {
    boolean isAttachedToSession();

    long getAttachedSession();
}
