/*
 * Applies ClassFragment's LiveData updates to its views and WebView, with kind choosing the
 * handler. Kind 0 sets the empty-screen text, 1 toggles the class content, 2 loads a URL, 3 wipes
 * web data after removal, 4 opens or closes chat, 5 forwards an action, 6 sets the title, and any
 * other value sends the current language. Each handler reads the fragment's fields directly, so
 * the views bound in onCreateView must exist before a value arrives. Values are cast to the type
 * each kind expects, so a value of another type throws.
 */
package app.browser2;

import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebStorage;
import android.webkit.WebView;

import androidx.lifecycle.Observer;

import com.wellavan.insight.sta.R;
import com.wellavan.insight.sta.ui.MainActivity;

import util.Logger;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public final class ClassObserver implements Observer {

  public final ClassFragment owner;
  public final int kind;

  public ClassObserver(ClassFragment owner, int kind) {
    this.kind = kind;
    this.owner = owner;
  }

  @Override
  public final void onChanged(Object obj) {
    switch (kind) {
      case 0:
        {
          // The value is a string resource id; a null value would throw when unboxed.
          Integer messageId = (Integer) obj;

          owner.emptyMessage.setText(owner.requireContext().getResources().getString(messageId));
          return;
        }

      case 1:
        {
          final Boolean isStarted = (Boolean) obj;
          Logger.info("ClassFragment", "Class started event received!");
          final MainActivity activity = (MainActivity) owner.getActivity();
          if (activity != null) {
            // A null Boolean would throw NullPointerException when unboxed here.
            if (isStarted) {
              // Class has started: show the class content, hide waiting message
              owner.webView.setVisibility(View.VISIBLE);
              owner.emptyMessage.setVisibility(View.GONE);
              // Errors in finding or changing the phone title view are ignored, so the WebView
              // toggle above still takes effect.
              try {
                if (!activity.chromebook) {
                  activity.findViewById(R.id.title_class).setVisibility(View.GONE);
                }
              } catch (Throwable ignored) {
              }
            } else {
              // Class has ended: hide class content, show waiting message
              owner.webView.clearCache(true);
              owner.webView.clearHistory();
              owner.webView.setVisibility(View.GONE);
              owner.emptyMessage.setVisibility(View.VISIBLE);
              try {
                if (!activity.chromebook) {
                  activity.findViewById(R.id.title_class).setVisibility(View.VISIBLE);
                }
              } catch (Throwable ignored) {
              }
            }
          }
          return;
        }

      case 2:
        {
          final String url = (String) obj;
          try {
            Logger.info("ClassFragment", "Going to load url in class web view: " + url);
            // clear existing page content
            if (!TextUtils.isEmpty(owner.webView.getUrl())) {
              owner.webView.clearCache(true);
              owner.webView.clearHistory();
            }
            // if we are already on the class URL, just reload the session info
            if (!TextUtils.isEmpty(owner.webView.getUrl())
                && owner.webView.getUrl().equals(url)) {
              owner.webView.evaluateJavascript("javascript: loadActiveSessionInfo();", null);
            } else {
              owner.webView.loadUrl(url);
              owner.classUrl = url;
            }
          } catch (Exception e) {
            Logger.error("ClassFragment", "onCreateView", e);
          }
          return;
        }

      case 3:
        {
          Boolean removed = (Boolean) obj;

          if (removed) {
            try {
              // Deletes web storage and all cookies, then flushes so the removal persists; errors
              // are ignored so the page still goes blank.
              final WebStorage ws = WebStorage.getInstance();
              ws.deleteAllData();

              final CookieManager cm = CookieManager.getInstance();
              cm.removeAllCookies(null);
              cm.flush();

              owner.webView.clearCache(true);
              owner.webView.clearHistory();
            } catch (Exception ignored) {
            }

            owner.webView.loadUrl("about:blank");
            // Resets the flag to false so that a later true is seen as a new removal event.
            owner.viewModel.removedFromClassLive.postValue(Boolean.valueOf(false));
          }
          return;
        }

      case 4:
        {
          Boolean openChat = (Boolean) obj;
          WebView webView = owner.webView;
          // Chromebook layouts skip the openChat call.
          if (webView != null && !owner.showSettings) {
            webView.evaluateJavascript(
                    "javascript: openChat(" + openChat + ")",
                    null
            );
          }
          return;
        }

      case 5:
        {
          if (owner.webView != null) {
            String actionData;
            if (obj instanceof String) {
              actionData = (String) obj;
            } else {
              actionData = obj.toString();
            }

            // toJsArgument embeds the data as a JavaScript literal: a JSON object string passes
            // through unchanged, while a plain string is quoted.
            final String js = "javascript: performAction(" + toJsArgument(actionData) + ")";
            Logger.debug("ClassFragment", js);
            owner.webView.evaluateJavascript(js, null);
          }
          return;
        }

      case 6:
        {
          String classTitle = (String) obj;
          // Formatting with %s shows a null id as the text null instead of throwing.
          owner.classTitle.setText(String.format("%s", classTitle));

          return;
        }

      default:
        {
          // Uses Logger's current language rather than the posted value.
          String currentLocale = Logger.getLanguage();
          Logger.info("ClassFragment", "Setting page locale: " + currentLocale);
          String js = "javascript: setLocalizationLanguage(\"" + currentLocale + "\")";
          owner.webView.evaluateJavascript(js, null);
          return;
        }
    }
  }

  /**
   * For example, {"a":1} comes back unchanged, true or 5 stay bare literals, JSON null becomes
   * null, strings come back quoted and escaped, and input the tokener rejects, such as an unclosed
   * {, is quoted whole.
   */
  private static String toJsArgument(String data) {
    try {
      Object value = new JSONTokener(data).nextValue();
      if (value instanceof String) {
        return JSONObject.quote((String) value);
      }
      if (value == null || value == JSONObject.NULL) {
        return "null";
      }
      return value.toString();
    } catch (JSONException e) {
      return JSONObject.quote(data);
    }
  }
}
