/*
 * Base Android Service that receives Messenger messages on the main looper and routes them by the
 * Bundle they carry. A "request" ApiRequest goes to ApiDispatcher, and its ApiResult is sent back
 * through the sender's replyTo messenger. A "result" ApiResult goes to the subclass's onResult.
 * Each request replaces the stored reply messenger and links a death recipient to it, so when that
 * client dies the whole process is killed. Subclasses implement only onResult.
 */
package com.heytap.cdotech.ipc;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import androidx.annotation.Nullable;

import dispatch.ApiTask;
import dispatch.ApiDispatcher;

import app.ipc.RheaLogger;

import com.heytap.cdotech.ipc.model.ApiRequest;
import com.heytap.cdotech.ipc.model.ApiResult;

import java.io.Serializable;

import app.ipc2.ResultCallback;
import app.prefs2.Logger2;

public abstract class BackgroundService extends Service implements ResultCallback {
  private Messenger replyMessenger;

  // Kills this process once the client holding the reply messenger dies
  private static void onBinderDied() {
    // The pid is logged before the kill, because nothing after killProcess runs.
    Logger2.log(
        "BackgroundService",
        "binderDied,kill pid=" + android.os.Process.myPid());
    android.os.Process.killProcess(android.os.Process.myPid());
  }

  /**
   * Because the handler uses the main looper, requests, replies and onResult all run one at a time
   * on the UI thread, in arrival order. A message whose obj is not a Bundle, or whose Bundle lacks
   * both keys with the right types, is dropped silently.
   */
  private Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
          Object obj = msg.obj;

          if (obj instanceof Bundle) {
            Bundle bundle = (Bundle)obj;
            Serializable serializable = bundle.getSerializable("request");

            // The request key is checked first, so a Bundle holding both keys is treated only as a
            // request.
            if (serializable != null && serializable instanceof ApiRequest) {
              String str = "handleMessage::";
              StringBuilder stringBuilder2 = new StringBuilder();
              stringBuilder2.append(str);
              stringBuilder2.append(serializable.toString());
              RheaLogger.logMessage("BackgroundService", stringBuilder2.toString());
              BackgroundService.this.handleRequest(msg, (ApiRequest)serializable);
            } else {
              Serializable serializable1 = bundle.getSerializable("result");

              if (serializable1 != null && serializable1 instanceof ApiResult) {
                String str = "handleMessage::";
                StringBuilder stringBuilder3 = new StringBuilder();
                stringBuilder3.append(str);
                stringBuilder3.append(serializable1.toString());
                RheaLogger.logMessage("BackgroundService", stringBuilder3.toString());
                BackgroundService.this.onResult((ApiResult)serializable1);
              }
            }
          }
        }
      });

  private IBinder.DeathRecipient deathRecipient = new IBinder.DeathRecipient() {
        public void binderDied() {
          onBinderDied();
        }
      };

  private void onRequestDone(ApiRequest request, ApiResult result) {
    StringBuilder stringBuilder = new StringBuilder();
    stringBuilder.append(request.requestCode);
    stringBuilder.append("send time ->");
    stringBuilder.append(System.currentTimeMillis());
    Logger2.log("BackgroundService", stringBuilder.toString());
    sendReply(result);
  }

  private void handleRequest(Message message, ApiRequest request) {
    // Only the latest client's replyTo is kept. If a task finishes after a newer request has
    // arrived, its result goes to the newer client.
    this.replyMessenger = message.replyTo;
    try {
      this.replyMessenger.getBinder().linkToDeath(this.deathRecipient, 0);
    } catch (RemoteException e) {
      e.printStackTrace();
    }
    BackgroundService service = this;
    // When dispatch returns null, nothing runs and no reply is sent. Otherwise the callback passes
    // the result through onRequestDone, which logs and then calls sendReply.
    ApiTask apiTask = ApiDispatcher.getInstance().dispatch(this, request,
          result -> service.onRequestDone(request, result));
    if (apiTask != null)
      apiTask.execute(); 
  }
  /**
   * The result is wrapped under the "result" key, the same key handleMessage reads, so a peer
   * built on this class receives it in onResult. If no reply messenger was ever set, the message
   * is not sent.
   */
  private void sendReply(ApiResult result) {
    Message message = Message.obtain();
    Bundle bundle = new Bundle();
    bundle.putSerializable("result", result);
    message.obj = bundle;
    try {
      if (this.replyMessenger != null)
        this.replyMessenger.send(message); 
    } catch (RemoteException e) {
      e.printStackTrace();
    } 
  }

  @Nullable
  public IBinder onBind(Intent intent) {
    return this.messenger.getBinder();
  }

  public void onCreate() {
    super.onCreate();
  }

  public void onDestroy() {
    super.onDestroy();
  }

  protected abstract void onResult(ApiResult result);
}
