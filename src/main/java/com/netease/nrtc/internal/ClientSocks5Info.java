/*
 * Holds SOCKS5 proxy settings (scheme, user name, password and address) as mutable fields. Each
 * setter stores its argument unchanged with no checks, so a null or malformed address is kept as
 * given.
 */
package com.netease.nrtc.internal;

/** SOCKS5 proxy settings for the media engine. */
public class ClientSocks5Info {
    private String scheme;
    private String userName;
    private String password;
    private String address;

    public void setScheme(String scheme) {
        this.scheme = scheme;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /** "host:port". */
    public void setAddress(String address) {
        this.address = address;
    }
}
