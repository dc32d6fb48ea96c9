/*
 * Sends payload to the target address and port as one datagram, encoded with AppConfig's encrypt
 * and then as UTF-8 bytes. port, payload and target must be set before run.
 */
package udp;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;

import app.settings2.AppConfig;

import util.Logger;

/** Sends payload, encrypted, as one datagram to the target address and port. */
public final class UdpSender implements Runnable {
    public int port;
    public String payload;
    public String target;

    public void setTarget(String ip) {
        this.target = ip;
    }

    @Override
    public void run() {
        try (DatagramSocket socket = new DatagramSocket()) {
            // Broadcasting is enabled so target may also be a broadcast address.
            socket.setBroadcast(true);
            byte[] bytes = AppConfig.getInstance().encrypt(payload).getBytes(StandardCharsets.UTF_8);
            socket.send(new DatagramPacket(bytes, bytes.length, InetAddress.getByName(target), port));
            Logger.verbose("UdpSender", "Sent to " + target + ":" + port + ": " + payload);
        } catch (Exception e) {
            // Failures are only logged, so run never lets them reach the thread that calls it.
            Logger.error("UdpSender", "" + e.getMessage(), e);
        }
    }
}
