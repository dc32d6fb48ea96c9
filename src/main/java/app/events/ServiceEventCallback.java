/*
 * Socket.IO listener whose branch is fixed by the kind given at construction: 0 handles a connect
 * error, 1 an action message, 2 a connect, and any other value a disconnect. Each branch updates
 * the static AgentSession flags, then reaches the UI through AgentSession.sessionView cast to
 * MainPresenter, whose view is cast to MainActivity. Action messages carrying a handlerFuncName
 * are handled here. Settings changes, unknown names and non-JSON payloads are passed to the
 * activity on its UI thread through an ActivityTask.
 */
package app.events;

import android.app.Activity;

import com.wellavan.insight.sta.ui.MainActivity;

import io.socket.emitter.Emitter;

import io.socket.engineio.client.EngineIOException;

import tasks.ActivityTask;

import app.presenter.ClassSessionView;
import app.presenter.MainPresenter;

import app.settings2.AppConfig;

import util.Logger;

import java.net.ConnectException;

import org.json.JSONException;
import org.json.JSONObject;

public final class ServiceEventCallback implements Emitter.Listener {
  /**
   * Chooses which branch of call runs for this instance.
   */
  public final int kind;
  /**
   * Supplies the preferences, lastAction and subscribe used by the branches.
   */
  public final AgentSession service;

  public ServiceEventCallback(AgentSession agentSession, int kind) {
    super();
    this.kind = kind;
    this.service = agentSession;
  }

  @Override
  public final void call(Object... args) {
    switch (kind) {

      case 0: {
        Logger.info("EventServiceImpl", "call: onConnectError");
        // Cleared before the view check, so the connection state is updated even when no view is
        // attached.
        AgentSession.connected = false;

        ClassSessionView view = AgentSession.sessionView;
        if (view == null) return;

        boolean needToShowAlert;
        // This cast requires sessionView to be a MainPresenter, since the alert throttle lives
        // there.
        MainPresenter presenter = (MainPresenter) view;
        if (args != null) {
          // The alert is wanted only when some argument is an EngineIOException caused by a
          // ConnectException.
          needToShowAlert = false;
          for (Object obj : args) {
            if (obj instanceof EngineIOException) {
              EngineIOException ex = (EngineIOException) obj;
              if (ex.getCause() != null && ex.getCause() instanceof ConnectException) {
                Logger.warn("MainPresenter", "call: onConnectError: No internet connection - " + ex.getMessage());
                needToShowAlert = true;
              }
            } else {
              Logger.info("MainPresenter", "call: onConnectError: " + obj.toString());
            }
          }
        } else {
          needToShowAlert = false;
        }

        // show the alert at most once every 90 seconds
        if (System.currentTimeMillis() - presenter.lastAlertTime > 90000L && needToShowAlert) {
          presenter.lastAlertTime = System.currentTimeMillis();
        } else {
          // showAlert is still called below, with false, so the text is passed on every connect
          // error while the alert itself stays throttled.
          needToShowAlert = false;
        }

        ((MainActivity) presenter.view).showAlert("No internet connection", needToShowAlert);
        break;
      }

      case 1: {
        Logger.info("EventServiceImpl", "call: onPerformAction");

        ClassSessionView view = AgentSession.sessionView;
        if (view == null) return;

        Logger.debug("EventServiceImpl", "EventServiceImpl:onPerformAction: " + args[0]);

        try {
          // Only JSONObject payloads that have a handlerFuncName are dispatched by name; anything
          // else goes to the forwarding step after the switch.
          Object raw = args[0];
          if (raw instanceof JSONObject) {
            JSONObject json = (JSONObject) raw;
            if (json.has("handlerFuncName")) {
              String handlerFuncName = json.getString("handlerFuncName");

              switch (handlerFuncName) {

                case "onClassStart": {
                  Logger.info("EventServiceImpl", "performAction actionInfo: " + json);
                  JSONObject data = json.getJSONObject("data");

                  String sessionCode = data.getString("sessionCode");
                  // The session code is kept in AppConfig's studentName field, which the
                  // onClassEnd case clears to an empty string.
                  AppConfig.getInstance().studentName = sessionCode;

                  String agentId = data.getString("agentId");
                  // The agent id is saved first. If teacherName or teacherComputerName is missing,
                  // the JSONException leaves that id stored and starts the class with an empty
                  // teacher name.
                  try {
                    service.prefs
                        .edit()
                        .putString("TeacherAgentId", agentId)
                        .apply();

                    String teacherName    = data.getString("teacherName");
                    String teacherMachine = data.getString("teacherComputerName");
                    service.prefs
                        .edit()
                        .putString("TeacherName", teacherName)
                        .putString("TeacherMachineName", teacherMachine)
                        .apply();

                    AgentSession.sessionView.onClassStart(agentId, teacherName);
                  } catch (JSONException ex) {
                    AgentSession.sessionView.onClassStart(agentId, "");
                  }
                  // Set after either path; the return skips forwarding to the activity.
                  AgentSession.classStarted = true;
                  return;
                }

                case "removeFromClass": {
                  MainPresenter presenter = (MainPresenter) AgentSession.sessionView;

                  MainActivity activity = (MainActivity) presenter.view;
                  // The activity is reset before the presenter ends the class, and only then is
                  // removal posted to the view model.
                  Logger.resetActivity(activity);

                  presenter.onClassEnd();
                  activity.viewModel.removedFromClassLive.postValue(Boolean.TRUE);
                  return;
                }

                case "onClassEnd": {
                  AgentSession.sessionView.onClassEnd();
                  AppConfig.getInstance().studentName = "";
                  return;
                }

                case "changeClassId": {
                  ClassSessionView sessionView = AgentSession.sessionView;
                  JSONObject data = json.getJSONObject("data");
                  // Falls back to the stored ClassID preference, then to "Class101", when the data
                  // has no classId.
                  String classId = data.optString("classId", service.prefs.getString("ClassID", "Class101"));
                  sessionView.onClassIdChanged(classId);
                  return;
                }

                case "onSettingsChanged": {
                  JSONObject data = json.getJSONObject("data");
                  AgentSession.sessionView.onUpdateSettings(data);
                  // Uses break, not return, so the settings payload is also forwarded to the
                  // activity below.
                  break;
                }

                case "fullscreen": {
                  service.prefs.edit().putBoolean("SSFullscreenMode", true).apply();
                  return;
                }

                case "thumbnail": {
                  service.prefs.edit().putBoolean("SSFullscreenMode", false).apply();
                  return;
                }

                default:
                  // Unrecognised handler names fall through to forwarding.
                  break;
              }
            }
          }

          // everything not fully handled above is passed on to the activity
          MainPresenter presenter = (MainPresenter) AgentSession.sessionView;
          // Runs the ActivityTask of kind 3 with the raw payload on the activity's UI thread,
          // because this callback runs on the socket's thread.
          if (args.length > 0) {
            Object action = args[0];
            Activity activity = (MainActivity) presenter.view;
            Logger.info("MainActivity", "MainActivity:onPerformActions" + action);
            activity.runOnUiThread(new ActivityTask(activity, 3, action));
          }
        } catch (Exception ex) {
          // Missing JSON keys and failed casts end up here; they are printed and not rethrown to
          // the socket client.
          ex.printStackTrace();
        }
        break;
      }

      case 2: {
        Logger.info("EventServiceImpl", "call: onConnect");

        AgentSession.connected = true;
        // Clearing lastAction here means a later disconnect is not taken as an onEnterBackground
        // or onDestroy recorded before this connect.
        service.lastAction = "";

        if (AgentSession.sessionView == null) return;

        // Subscribes only when a view is attached.
        service.subscribe();

        MainActivity activity = (MainActivity) ((MainPresenter) AgentSession.sessionView).view;
        activity.showAlert("Connected", false);

        try {
          activity.downloadStudentViewHtml();
        } catch (Exception ex) {
          // A failed download is only logged; the connection stays marked as connected.
          Logger.error("MainPresenter", "Failed to download student view html", ex);
        }
        break;
      }

      default: {
        Logger.info("EventServiceImpl", "call: onDisconnect");

        if (args != null) {
          for (Object obj : args) {
            Logger.info("EventServiceImpl", "call: onDisconnect: " + obj.toString());
          }
        }

        AgentSession.connected = false;
        ClassSessionView view = AgentSession.sessionView;
        if (view == null) return;

        String lastAction = service.lastAction;
        MainActivity activity = (MainActivity) ((MainPresenter) view).view;
        activity.showAlert("Disconnected", false);

        // Ends the class when lastAction is onDestroy, or onEnterBackground on a device not
        // flagged chromebook. For example, a chromebook whose lastAction is onEnterBackground only
        // shows "Disconnected".
        if ((!activity.chromebook && "onEnterBackground".equalsIgnoreCase(lastAction))
          || "onDestroy".equalsIgnoreCase(lastAction)) {
          Logger.resetActivity(activity);
          activity.onClassEnd();
        }
        break;
      }
    }
  }
}
