/*
 * Immutable holder of a command string with fromUser and toUser strings, all fixed at construction
 * and only read afterward.
 */
package com.lanvazo.pbx.event;

public class MasterControlEvent {
    private final String command;
    private final String fromUser;
    private final String toUser;

    public MasterControlEvent(String command, String fromUser, String toUser) {
        this.command = command;
        this.fromUser = fromUser;
        this.toUser = toUser;
    }

    public String getCommand() {
        return command;
    }

    public String getFromUser() {
        return fromUser;
    }

    public String getToUser() {
        return toUser;
    }
}
