/*
 * Background loop that binds a reusable broadcast UDP socket on port 8889 and receives datagrams
 * until running is cleared or an error occurs. Each non-empty datagram is decrypted through
 * AppConfig. Unless the result contains "STU" or equals "FAILED", it is wrapped in a UDPMessage
 * and posted to the session's handler with what set to udpMessage.result(). Errors are posted with
 * what 1 and a text. The multicast lock is taken before each receive and released after each
 * non-empty packet and in finally.
 */
package app.events;

import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.wellavan.insight.sta.data.model.UDPMessage;

import app.settings2.AppConfig;

import util.Logger;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;

public final class UdpListener implements Runnable {
  /**
   * Declared as AgentInterface, but it is cast to AgentSession when posting; the constructor only
   * accepts an AgentSession.
   */
  public final AgentInterface session;
  public final WifiManager.MulticastLock multicastLock;
  public DatagramSocket socket = null;
  /**
   * Checked before each receive, so clearing it takes effect only after the blocking receive
   * returns or fails.
   */
  public boolean running = false;

  public UdpListener(AgentSession agentSession, WifiManager.MulticastLock multicastLock) {
    super();
    this.session = agentSession;
    this.multicastLock = multicastLock;
  }

  @Override
  public final void run() {
    this.running = true;
    try {
      // Created unbound so that setReuseAddress is applied before bind; address reuse has to be
      // set before binding to take effect.
      socket = new DatagramSocket(null);
      socket.setReuseAddress(true);
      this.socket.setBroadcast(true);
      this.socket.bind(new InetSocketAddress(8889));
      while (this.running) {
        try {
          if (multicastLock != null && !multicastLock.isHeld()) {
            multicastLock.acquire();
          }
          // A fresh 2048-byte buffer per packet; longer datagrams are truncated to this size by
          // the socket.
          byte[] buffer = new byte[2048];
          DatagramPacket datagramPacket = new DatagramPacket(buffer, buffer.length);
          Logger.info("UdpBroadcastListener", "Waiting for udp message @port: " + 8889);
          this.socket.receive(datagramPacket);
          // Only the received length is decoded, using the platform default charset.
          String received = new String(buffer, 0, datagramPacket.getLength());
          Logger.verbose("UdpBroadcastListener",
              "Received Encrypted data: " + received + datagramPacket.getAddress().getHostAddress());
          if (!TextUtils.isEmpty(received)) {
            String decrypted = AppConfig.getInstance().decrypt(received);
            Logger.verbose("UdpBroadcastListener", "Received Decrypted data: " + decrypted);
            // ignore messages sent by students and failed decryptions
            if (session != null && !decrypted.contains("STU") && !"FAILED".equalsIgnoreCase(decrypted)) {
              UDPMessage udpMessage = new UDPMessage(datagramPacket.getPort(),
                  datagramPacket.getAddress().getHostAddress(), decrypted);
              AgentSession agentSession = (AgentSession) session;
              Logger.debug("EventServiceImpl", "onUdpMessageReceived");
              Handler handler = agentSession.handler;
              // Sending what = result() lets UdpMessageHandler route the message. The lock is
              // released only after a non-empty payload, so after an empty datagram the lock stays
              // held into the next wait.
              handler.sendMessage(Message.obtain(handler, udpMessage.result(), udpMessage));
            }
            if (multicastLock != null && multicastLock.isHeld()) {
              multicastLock.release();
            }
          }
        } catch (IOException e) {
          // Any IOException ends the loop. It is reported to the handler as what 1, then finally
          // closes the socket.
          this.running = false;
          if (session != null) {
            String error = "IOException: Listener Stopped on Error: " + e.getMessage();
            AgentSession agentSession = (AgentSession) session;
            Logger.debug("EventServiceImpl", "onUdpConnectError");
            Handler handler = agentSession.handler;
            handler.sendMessage(Message.obtain(handler, 1, error));
          }
          Logger.error("UdpBroadcastListener", "IOException: UDP client has IOException error: ", e);
        }
      }
    } catch (Exception e) {
      // Failures outside the loop, such as a failed bind on port 8889, are reported the same way.
      if (session != null) {
        String error = "Exception: Listener Stopped on Error: " + e.getMessage();
        AgentSession agentSession = (AgentSession) session;
        Logger.debug("EventServiceImpl", "onUdpConnectError");
        Handler handler = agentSession.handler;
        handler.sendMessage(Message.obtain(handler, 1, error));
      }
      Logger.error("UdpBroadcastListener", "Exception: UDP client has IOException error: ", e);
    } finally {
      // Runs on every exit, so the lock is not left held and the socket is closed.
      if (multicastLock != null && multicastLock.isHeld()) {
        multicastLock.release();
      }
      try {
        if (socket != null) {
          socket.close();
        }
      } catch (Exception e) {
        Logger.error("UdpBroadcastListener", "finally: UDP client has IOException error: ", e);
      }
    }
  }
}
