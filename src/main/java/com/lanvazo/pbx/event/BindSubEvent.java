/*
 * Immutable holder of a uuid string together with fromUser and toUser strings; all three are set
 * once by the constructor and only read afterward.
 */
package com.lanvazo.pbx.event;

public class BindSubEvent {
    private final String uuid;
    private final String fromUser;
    private final String toUser;

    public BindSubEvent(String uuid, String fromUser, String toUser) {
        this.uuid = uuid;
        this.fromUser = fromUser;
        this.toUser = toUser;
    }

    public String getUuid() {
        return uuid;
    }

    public String getFromUser() {
        return fromUser;
    }

    public String getToUser() {
        return toUser;
    }
}
