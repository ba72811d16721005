/*
 * Cordova plugin that the JavaScript side calls by action name through execute, which dispatches
 * to one of five handlers. These handlers report device and app details, generate random bytes,
 * switch the window's soft-keyboard mode, or delete a per-app folder under the app's private files
 * directory. Folder removal goes through _clearDownloadedUiFolder, which validates the target path
 * before handing it to the recursive _delete. Both helpers convert any failure into JSONException,
 * so execute's single catch turns it into an error callback.
 */
package com.sap.byd.reuse.cordova.session;

import android.content.res.Configuration;
import android.os.Build;
import android.view.WindowManager;

import java.io.File;
import java.security.SecureRandom;
import java.util.Arrays;

import org.apache.cordova.BuildHelper;
import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Session extends CordovaPlugin {

  public static final String ACTION_GET_APP_DETAILS = "getAppDetails";
  public static final String ACTION_GET_SECURE_RANDOM = "getSecureRandom";

  public static final String ACTION_ADJUST_PAN = "setWindowSoftInputModeAdjustPan";
  public static final String ACTION_ADJUST_RESIZE = "setWindowSoftInputModeAdjustResize";

  public static final String ACTION_CLEAR_DOWNLOADED_UI_FOLDER = "clearDownloadedUiFolder";

  @Override
  public void initialize(CordovaInterface cordova, CordovaWebView webView) {
    super.initialize(cordova, webView);
  }

  @Override
  public boolean execute(String action, JSONArray args, CallbackContext callbackContext) {

    try {

      if (ACTION_GET_APP_DETAILS.equals(action)) {
        JSONObject jsonObj = new JSONObject();
        jsonObj.put("bundleId", cordova.getActivity().getApplicationContext().getPackageName());
        jsonObj.put("deviceName", Build.MODEL);
        jsonObj.put("deviceManufacturer", Build.MANUFACTURER);
        jsonObj.put("deviceProduct", Build.PRODUCT);
        jsonObj.put("deviceProductVersion", Build.VERSION.RELEASE);
        jsonObj.put("deviceSDKVersion", Build.VERSION.SDK_INT);
        jsonObj.put(
            "appCacheUrl", "file://" + cordova.getActivity().getFilesDir().getAbsolutePath());
        // IS_TESTMODE is read from the app's build config via reflection; when that field is
        // absent the result is null and isTestMode falls back to false.
        if (BuildHelper.getBuildConfigValue(cordova.getActivity(), "IS_TESTMODE") != null) {
          jsonObj.put("isTestMode", BuildHelper.getBuildConfigValue(cordova.getActivity(), "IS_TESTMODE"));
        } else {
          jsonObj.put("isTestMode", false);
        }

        final int nightMode;
        // The night-mode bits are consulted only on API 28 and later; older devices always report
        // light_theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
          nightMode =
              cordova.getActivity().getResources().getConfiguration().uiMode
                  & Configuration.UI_MODE_NIGHT_MASK;
          if (nightMode == Configuration.UI_MODE_NIGHT_YES) {
            jsonObj.put("deviceTheme", "dark_theme");
          } else {
            jsonObj.put("deviceTheme", "light_theme");
          }
        } else {
          jsonObj.put("deviceTheme", "light_theme");
        }
        callbackContext.success(jsonObj);
        return true;
      } else if (ACTION_GET_SECURE_RANDOM.equals(action)) {
        // A missing or non-numeric first argument throws JSONException, which the outer catch
        // turns into an error callback.
        int length = args.getInt(0);
        JSONObject jsonObj = new JSONObject();
        SecureRandom secureRandom = new SecureRandom();
        byte[] values = new byte[length];
        secureRandom.nextBytes(values);
        // Bytes are serialized as a signed decimal list, e.g. a length of 3 might yield "[12, -87,
        // 4]", so the caller must parse that text form.
        jsonObj.put("randomBytes", Arrays.toString(values));
        callbackContext.success(jsonObj);
        return true;
      } else if (ACTION_ADJUST_PAN.equals(action)) {
        // Window changes must run on the UI thread; execute returns true immediately, before the
        // mode is actually applied, and sends no callback for this action.
        cordova
            .getActivity()
            .runOnUiThread(
                new Runnable() {
                  public void run() {
                    cordova
                        .getActivity()
                        .getWindow()
                        .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
                  }
                });
        return true;
      } else if (ACTION_ADJUST_RESIZE.equals(action)) {
        cordova
            .getActivity()
            .runOnUiThread(
                new Runnable() {
                  public void run() {
                    cordova
                        .getActivity()
                        .getWindow()
                        .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                  }
                });
        return true;
      } else if (ACTION_CLEAR_DOWNLOADED_UI_FOLDER.equals(action)) {
        _clearDownloadedUiFolder(args);
        callbackContext.success();
        return true;
      } else {
        // Unknown actions get an error callback and fall through to return false.
        callbackContext.error("Action name does not exist: " + action);
      }
    } catch (JSONException ex) {
      callbackContext.error(ex.getMessage());
      return true;
    }
    return false;
  }

  /**
   * Deletes depth-first because File.delete fails on a non-empty directory. The results of child
   * deletions are ignored; only the top-level delete result is returned.
   */
  private boolean _delete(File file) throws JSONException {
    try {
      if (file.isDirectory()) {
        for (File innerFile : file.listFiles()) {
          _delete(innerFile);
        }
      }
      return file.delete();
    } catch (Exception e) {
      throw new JSONException(e.getMessage());
    }
  }

  private void _clearDownloadedUiFolder(JSONArray args) throws JSONException {
    try {
      String appId = args.getString(0);
      File filesDir = cordova.getActivity().getFilesDir();
      File appFolder =
        new File(filesDir.getAbsolutePath() + "/" + appId);
      String basePath = filesDir.getCanonicalPath();
      // Comparing canonical paths rejects ids such as "../x" that resolve outside the files
      // directory. The appended separator also rejects "." (the directory itself) and sibling
      // names like "files2".
      if (!appFolder.getCanonicalPath().startsWith(basePath + File.separator)) {
        throw new JSONException("Invalid app id: " + appId);
      }
      // Failure is raised only when deletion returned false and the folder still exists, so an
      // already-missing folder counts as success.
      if (!this._delete(appFolder) && appFolder.exists()) {
        throw new JSONException("Could not delete: " + appId);
      }
    } catch (Exception e) {
      throw new JSONException(e.getMessage());
    }
  }
}
