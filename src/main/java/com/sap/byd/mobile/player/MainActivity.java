package com.sap.byd.mobile.player;

import android.os.Bundle;

import org.apache.cordova.CordovaActivity;

/**
 * Starts Cordova, which loads the plugins that res/xml/config.xml declares.
 */
public class MainActivity extends CordovaActivity {

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // launchUrl is read from config.xml inside super.onCreate, so loading must follow it.
    loadUrl(launchUrl);
  }
}
