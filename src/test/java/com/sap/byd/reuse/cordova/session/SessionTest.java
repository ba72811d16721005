/*
 * Drives the "Session" Cordova plugin through the same plugin manager that the launched activity
 * loads, passing each action raw JSON argument strings as JavaScript would. A helper reads the
 * activity's web view by reflection, builds a callback context that stores the last PluginResult
 * in a shared field, and returns the boolean from execute. Each test then checks that boolean, the
 * stored result's status or message, and side effects on the window or the files directory.
 */
package com.sap.byd.reuse.cordova.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.WindowManager;

import com.sap.byd.mobile.player.MainActivity;

import java.io.File;
import java.lang.reflect.Field;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class SessionTest {

  private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
  /**
   * Reset to null before every call, so a null afterwards shows that the action sent no result.
   */
  private PluginResult result;

  /** Runs the action on the plugin that the activity's plugin manager loads, as JavaScript would. */
  private boolean call(String action, String rawArgs) throws Exception {
    // getDeclaredField only finds fields declared on that exact class, so the lookup must name
    // CordovaActivity rather than MainActivity.
    Field appView = CordovaActivity.class.getDeclaredField("appView");
    appView.setAccessible(true);
    CordovaWebView webView = (CordovaWebView) appView.get(activity);
    result = null;
    CallbackContext callbackContext =
        new CallbackContext("Session1", webView) {
          @Override
          public void sendPluginResult(PluginResult pluginResult) {
            result = pluginResult;
          }
        };
    return webView.getPluginManager().getPlugin("Session").execute(action, rawArgs, callbackContext);
  }

  @Test
  public void getAppDetails() throws Exception {
    assertTrue(call("getAppDetails", "[]"));
    JSONObject details = new JSONObject(result.getMessage());
    assertEquals("com.sap.byd.mobile.player", details.getString("bundleId"));
    assertEquals("file://" + activity.getFilesDir().getAbsolutePath(), details.getString("appCacheUrl"));
    assertFalse(details.getBoolean("isTestMode"));
    assertEquals("light_theme", details.getString("deviceTheme"));
  }

  @Test
  @Config(qualifiers = "night")
  public void getAppDetailsAtNight() throws Exception {
    assertTrue(call("getAppDetails", "[]"));
    assertEquals("dark_theme", new JSONObject(result.getMessage()).getString("deviceTheme"));
  }

  @Test
  public void getSecureRandom() throws Exception {
    assertTrue(call("getSecureRandom", "[5]"));
    String bytes = new JSONObject(result.getMessage()).getString("randomBytes");
    // A result such as "[1, -2, 3]" loses its brackets and splits into one entry per byte, and
    // parseByte throws on any entry outside -128..127.
    String[] values = bytes.substring(1, bytes.length() - 1).split(", ");
    assertEquals(5, values.length);
    for (String value : values) {
      Byte.parseByte(value);
    }
    // A count of zero gives "[]", which is checked whole because splitting its empty inside would
    // still yield one entry.
    assertTrue(call("getSecureRandom", "[0]"));
    assertEquals("[]", new JSONObject(result.getMessage()).getString("randomBytes"));
    // A missing count is still a handled action, so execute returns true, but the result carries
    // ERROR.
    assertTrue(call("getSecureRandom", "[]"));
    assertEquals(PluginResult.Status.ERROR.ordinal(), result.getStatus());
  }

  @Test
  public void setWindowSoftInputMode() throws Exception {
    assertTrue(call("setWindowSoftInputModeAdjustPan", "[]"));
    assertEquals(
        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN,
        activity.getWindow().getAttributes().softInputMode);
    // Changing the soft input mode sends no result, so the field stays null.
    assertNull(result);
    assertTrue(call("setWindowSoftInputModeAdjustResize", "[]"));
    assertEquals(
        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE,
        activity.getWindow().getAttributes().softInputMode);
    assertNull(result);
  }

  @Test
  public void clearDownloadedUiFolder() throws Exception {
    File filesDir = activity.getFilesDir();
    File app1 = new File(filesDir, "app1");
    File app2 = new File(filesDir, "app2");
    new File(app1, "www").mkdirs();
    app2.mkdirs();
    new File(app1, "www/index.html").createNewFile();
    new File(app2, "index.html").createNewFile();
    // Relative to the files directory, ".." and "" name its parent and the directory itself; both
    // must be refused with ERROR, leaving the directory and app2 in place.
    for (String outside : new String[] {"[\"..\"]", "[\"\"]"}) {
      assertTrue(call("clearDownloadedUiFolder", outside));
      assertEquals(PluginResult.Status.ERROR.ordinal(), result.getStatus());
      assertTrue(filesDir.exists() && app2.exists());
    }
    assertTrue(call("clearDownloadedUiFolder", "[\"app1\"]"));
    assertEquals(PluginResult.Status.OK.ordinal(), result.getStatus());
    // app1 is removed along with its nested www/index.html, while the sibling app2 survives.
    assertFalse(app1.exists());
    assertTrue(app2.exists());
  }

  @Test
  public void unknownAction() throws Exception {
    // An unknown action makes execute return false, yet an ERROR result naming the action is still
    // sent.
    assertFalse(call("logout", "[]"));
    assertEquals(PluginResult.Status.ERROR.ordinal(), result.getStatus());
    assertEquals("Action name does not exist: logout", result.getStrMessage());
  }
}
