package com.wellavan.insight.sta.data.model;

/** A decrypted datagram "FARIS#|TYPE|SENDER|...", with the address it came from. */
public class UDPMessage {
    public final int port;
    public final String ipAddress;
    public final String message;
    public final String[] fields;

    public UDPMessage(int port, String ipAddress, String message) {
        this.port = port;
        this.ipAddress = ipAddress;
        this.message = message;
        this.fields = message.split("\\|", -1);
    }

    /** 0 for a message of the protocol, -1 for anything else. */
    public int result() {
        return fields.length > 2 && "FARIS#".equals(fields[0]) ? 0 : -1;
    }

    public String getMessageType() { return fields[1]; }

    public String getSender() { return fields[2]; }

    public String getChallengeAnswer() { return fields[fields.length - 1]; }

    public int getPort() { return port; }

    public String getIpAddress() { return ipAddress; }

    public String actualMessage() { return message; }
}
