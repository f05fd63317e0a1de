/*
 * JUnit base that gives each test a fresh API server, points ApiClient at it and stops it
 * afterwards. startServer also registers the KeyStoreStandIn provider before any test code runs.
 * waitFor and click are shared by the activity tests.
 */
package com.aldelio.banping;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.security.Security;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;

import unnamed.ApiClient;
import unnamed.ApiServer;
import unnamed.KeyStoreStandIn;

/** Starts the API server stand-in, points the app at it and registers the key store stand-in. */
public abstract class ServerTestBase {
  ApiServer server;

  @Before
  public void startServer() throws Exception {
    Security.addProvider(new KeyStoreStandIn());
    server = new ApiServer();
    ApiClient.server = server.address();
  }

  @After
  public void stopServer() {
    server.stop();
  }

  /** Runs the main looper until the condition holds, while the app's threads work. */
  static void waitFor(BooleanSupplier condition) throws InterruptedException {
    // Checks every 20 ms for up to 10 seconds. Each round idles the main looper so that posted
    // callbacks run before the condition is checked again.
    for (long end = System.currentTimeMillis() + 10_000; !condition.getAsBoolean(); Thread.sleep(20)) {
      if (System.currentTimeMillis() > end) {
        throw new AssertionError("timed out");
      }
      shadowOf(Looper.getMainLooper()).idle();
    }
  }

  /**
   * Depth-first search for the first Button whose text equals the label. Returns performClick's
   * result, or false when no button matches.
   */
  static boolean click(View view, String label) {
    if (view instanceof Button && label.contentEquals(((Button) view).getText())) {
      return view.performClick();
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        if (click(((ViewGroup) view).getChildAt(i), label)) {
          return true;
        }
      }
    }
    return false;
  }
}
