/*
 * Immutable record of a joining user's protocol version, client type and energy level, fixed in
 * the constructor and received through NEMediaEngineSink.onPeopleJoined. toString formats it for
 * logs.
 */
package com.netease.nrtc.internal;

/** What the media engine knows of a user who joined the channel. */
public class PeopleJoinInfo {
    /**
     * A long like ConnectInfo's protocol versions, so the two compare without conversion.
     */
    private final long protocolVersion;
    private final int clientType;
    private final int energyLevel;

    public PeopleJoinInfo(long protocolVersion, int clientType, int energyLevel) {
        this.protocolVersion = protocolVersion;
        this.clientType = clientType;
        this.energyLevel = energyLevel;
    }

    public long getProtocolVersion() {
        return protocolVersion;
    }

    public int getClientType() {
        return clientType;
    }

    /** 0 = low-energy client. */
    public int getEnergyLevel() {
        return energyLevel;
    }

    @Override
    public String toString() {
        return "PeopleJoinInfo{protocol=" + protocolVersion + ", clientType=" + clientType
                + ", energyLevel=" + energyLevel + "}";
    }
}
