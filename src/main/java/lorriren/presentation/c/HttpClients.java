/*
 * Holds process-wide networking singletons: a default OkHttpClient, a second client built with
 * certificate pinning switched off, and two RxJava subjects that carry (type, id) string pairs.
 * Each is created lazily on first access with double-checked locking, and all four share the
 * HttpClients.class lock. Callers reach the subjects only through publishEvent and reportEvent.
 */
package lorriren.presentation.c;

import android.util.Pair;

import lorriren.presentation.network.OkHttpClientBuilder;

import okhttp3.OkHttpClient;

import rx.subjects.PublishSubject;

public class HttpClients {

  private static OkHttpClient plainClient;
  private static OkHttpClient client;

  /**
   * Calling this before the first getClient replaces the builder default. Passing null makes the
   * next getClient build a fresh client.
   */
  public static void setClient(OkHttpClient client) {
    HttpClients.client = client;
  }

  public static OkHttpClient getClient() {
    if (client == null) {
      synchronized (HttpClients.class) {
        if (client == null) {
          client = new OkHttpClientBuilder().build();
        }
      }
    }

    return client;
  }

  public static OkHttpClient getPlainClient() {
    if (plainClient == null) {
      synchronized (HttpClients.class) {
        if (plainClient == null) {
          OkHttpClientBuilder builder = new OkHttpClientBuilder();
          // This flag is the only builder setting that differs from the default client.
          builder.pinCertificate = false;
          plainClient = builder.build();
        }
      }
    }

    return plainClient;
  }

  private static volatile PublishSubject<Pair<String, String>> eventSubject;

  public static void publishEvent(String event, String id) {
    getEventSubject().onNext(Pair.create(event, id));
  }

  /**
   * A PublishSubject delivers each pair only to observers subscribed at that moment. Pairs pushed
   * before any subscription are not replayed.
   */
  private static PublishSubject<Pair<String, String>> getEventSubject() {
    if (eventSubject == null) {
      synchronized (HttpClients.class) {
        if (eventSubject == null) {
          eventSubject = PublishSubject.create();
        }
      }
    }
    return eventSubject;
  }

  private static PublishSubject<Pair<String, String>> reportSubject;

  public static void reportEvent(String eventType, String eventId) {
    getReportSubject().onNext(Pair.create(eventType, eventId));
  }

  private static PublishSubject<Pair<String, String>> getReportSubject() {
    if (reportSubject == null) {
      synchronized (HttpClients.class) {
        if (reportSubject == null) {
          reportSubject = PublishSubject.create();
        }
      }
    }
    return reportSubject;
  }
}
