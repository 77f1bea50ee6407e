/*
 * Immutable holder of uuid, fromUser and toUser strings plus a success flag, all fixed at
 * construction and exposed read-only.
 */
package com.lanvazo.pbx.event;

public class BindSubResponseEvent {
    private final String uuid;
    private final String fromUser;
    private final String toUser;
    private final boolean isSuccess;

    public BindSubResponseEvent(String uuid, String fromUser, String toUser, boolean isSuccess) {
        this.uuid = uuid;
        this.fromUser = fromUser;
        this.toUser = toUser;
        this.isSuccess = isSuccess;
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

    public boolean isSuccess() {
        return isSuccess;
    }
}
