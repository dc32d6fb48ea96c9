/*
 * Handler that processes what UdpListener posts, on the looper it is given. A message with what 1
 * carries error text, which is shown as an alert before the activity is reset. A message with what
 * 0 carries a UDPMessage whose type chooses the reply. DISCO and RESP get a CHLG reply holding a
 * per-address question; ANS is checked against the stored answer and, when correct, answered with
 * RESP; COLL gets a RESP at once. START and END act only for addresses whose challenge is
 * verified. Replies go through the shared service.sender on service.executor to port 8888;
 * afterwards an alert is shown, and teacher START or END messages bring the app forward or end the
 * class.
 */
package app.events;

import udp.UdpSender;

import runtime.AppRuntime;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.wellavan.insight.sta.data.model.UDPMessage;
import com.wellavan.insight.sta.ui.MainActivity;

import app.presenter.ClassSessionView;
import app.presenter.MainPresenter;

import util.Logger;

public final class UdpMessageHandler extends Handler {
  public final AgentSession service;
  /**
   * Added as the last field of every reply.
   */
  public final String studentName;

  public UdpMessageHandler(Looper looper, AgentSession agentSession, String studentName) {
    super(looper);
    this.service = agentSession;
    this.studentName = studentName;
  }

  @Override
  public final void handleMessage(Message msg) {
    int msgType;
    UdpSender sender;
    String text;
    Logger.debug("EventServiceImpl", "UDPMessageHandler:handleMessage");

    try {
      switch (msg.what) {
        default:
          super.handleMessage(msg);
          return;

        case 1: {
          if (AgentSession.sessionView == null) return;
          String error = (String) msg.obj;
          MainPresenter presenter = (MainPresenter) AgentSession.sessionView;
          // Setting lastAlertTime also blocks the connect-error alert in ServiceEventCallback for
          // the next 90 seconds.
          presenter.lastAlertTime = System.currentTimeMillis();
          ((MainActivity) presenter.view).showAlert("onUdpConnectError : " + error, true);
          MainActivity view = (MainActivity) presenter.view;
          Logger.resetActivity(view);
          return;
        }

        // What 0 leaves the switch and goes on to message processing.
        case 0:
      }
      if (msg.obj == null) return;

      UDPMessage message = (UDPMessage) msg.obj;

      switch (message.getMessageType()) {
        default:
          // Unknown types match no case below but still reach the UI update.
          msgType = -1;
          break;
        case "DISCO":
          msgType = 0;
          break;
        case "RESP":
          msgType = 1;
          break;
        case "COLL":
          msgType = 2;
          break;
        case "ANS":
          msgType = 3;
          break;
        case "CHLG":
          msgType = 4;
          break;
        case "CMD":
          msgType = 5;
          break;
        case "START":
          msgType = 6;
          break;
        case "END":
          msgType = 7;
      }

      switch (msgType) {

        case 2: {
          // COLL is answered with RESP without any challenge check.
          text = "FARIS#|RESP|STU|||"
            + service.agentName + "|"
            + Build.MANUFACTURER + Build.MODEL + "|"
            + service.agentId + "|"
            + studentName;
          Logger.debug("EventServiceImpl", "UDP message received: Port: " + message.getPort());
          sender = service.sender;
          // The reply always goes to port 8888, whatever the sender's port. The one shared sender
          // is reconfigured and resubmitted for each reply.
          sender.port = 8888;
          sender.setTarget(message.getIpAddress());
          sender.payload = text;
          service.executor.submit(sender);
          break;
        }

        case 0:
        case 1: {
          text = "FARIS#|CHLG|STU|||"
            + service.agentName + "|"
            + Build.MANUFACTURER + Build.MODEL + "|"
            + service.agentId + "|"
            + studentName
            + "|false||";
          String ipAddress = message.getIpAddress();
          AppRuntime appRuntime = AppRuntime.getInstance();
          // one challenge per sender address, created on first contact
          Challenge challenge = appRuntime.getChallenge(ipAddress);
          if (challenge == null) {
            challenge = new Challenge();
            appRuntime.challenges.put(ipAddress, challenge);
          }
          // An existing challenge is reused, so repeated discovery from one address gets the same
          // question, for example "...|false||523.0+47.0".
          String payload = text + challenge.question;

          Logger.debug("EventServiceImpl", "UDP message received: Port: " + message.getPort());
          sender = service.sender;
          sender.port = 8888;
          sender.setTarget(message.getIpAddress());
          sender.payload = payload;
          service.executor.submit(sender);
          break;
        }

        case 7: {
          Challenge challenge = AppRuntime.getInstance().getChallenge(message.getIpAddress());
          // END is ignored unless this address has answered its challenge correctly.
          if (challenge == null || !challenge.verified) {
            return;
          }
          service.closeSession("udp-end");
          AgentSession.classStarted = false;
          service.resetSession();
          break;
        }

        case 6: {
          // START acts only when there is no socket and no class has started; otherwise it falls
          // through to the UI update without starting.
          if (AgentSession.socketHandle == null && !AgentSession.classStarted) {
            text = message.getIpAddress();

            Challenge challenge = AppRuntime.getInstance().getChallenge(text);
            boolean verified = challenge != null ? challenge.verified : false;
            if (verified) {
              AgentSession.handleStart(service, message);
            } else {
              // An unverified START returns before the UI update, so it shows no alert.
              return;
            }
          }
          break;
        }

        case 3: {
          text = message.getIpAddress();
          String challengeAnswer = message.getChallengeAnswer();

          Challenge challenge = AppRuntime.getInstance().getChallenge(text);
          boolean answered;
          if (challenge != null) {
            // For the question "523.0*47.0" the expected reply is "24581". A wrong answer sets
            // verified back to false, even for an address that was verified earlier.
            answered = challenge.answer.equalsIgnoreCase(challengeAnswer);
            challenge.verified = answered;
          } else {
            answered = false;
          }
          // A wrong or unknown answer gets no reply.
          if (answered) {
            text = "FARIS#|RESP|STU|||"
              + service.agentName + "|"
              + Build.MANUFACTURER + Build.MODEL + "|"
              + service.agentId + "|"
              + studentName;
            Logger.debug("EventServiceImpl", "UDP message received: Port: " + message.getPort());
            sender = service.sender;
            sender.port = 8888;
            sender.setTarget(message.getIpAddress());
            sender = service.sender;
            sender.payload = text;
            service.executor.submit(sender);
          }
          break;
        }
      }

      // Final UI update block
      ClassSessionView view = AgentSession.sessionView;
      if (view == null) return;

      MainPresenter presenter = (MainPresenter) view;
      String alert = "UDP Connected : " + message.actualMessage();
      ((MainActivity) presenter.view).showAlert(alert, false);

      // Only messages whose sender field is TEA bring the app forward or end the class.
      if (!message.getSender().equalsIgnoreCase("TEA")) return;

      try {
        if (message.getMessageType().equalsIgnoreCase("START")) {
          ((MainActivity) presenter.view).bringAppToForeground(false);
        } else if (message.getMessageType().equalsIgnoreCase("END")) {
          MainActivity activity = (MainActivity) presenter.view;
          // The activity is reset before the class is ended, as in the other end-of-class paths.
          Logger.resetActivity(activity);
          ((MainActivity) presenter.view).onClassEnd();
        }
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    } catch (Exception ex) {
      // Every exception is logged here, so one bad message does not stop later messages from being
      // handled.
      Logger.error("EventServiceImpl", "" + ex.getMessage(), ex);
    }
  }
}
