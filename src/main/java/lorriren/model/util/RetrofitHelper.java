/*
 * Runs a Retrofit call synchronously and turns the result into either the body or a thrown error.
 * An IOException becomes EPClientError.noNetwork(), a 4xx status goes through
 * EPError.fromResponse, a status of 500 or more becomes EPError 20000, and any other unsuccessful
 * status becomes EPError 10000. executeWithResponse uses the same mapping but returns a rebuilt
 * SsResponse that keeps the headers.
 */
package lorriren.model.util;

import com.bytedance.retrofit2.Call;
import com.bytedance.retrofit2.SsResponse;

import lorriren.model.error.EPClientError;
import lorriren.model.error.EPError;

import java.io.IOException;

public final class RetrofitHelper {

  private RetrofitHelper() {
  }

  public static <T> T execute(Call<T> call) {
    SsResponse<T> response;
    try {
      response = call.execute();
    } catch (IOException e) {
      throw EPClientError.noNetwork();
    }

    if (response.isSuccessful()) {
      return response.body();
    }

    // Only 4xx responses are turned into an error through EPError.fromResponse; e.g. 404 takes
    // this branch, 503 takes the next one, and 304 falls through to code 10000.
    if (400 <= response.code() && response.code() < 500) {
      throw EPError.fromResponse(response);
    }

    if (response.code() >= 500) {
      throw new EPError(20000, "服务器内部错误");
    }

    throw new EPError(10000, "Unknown client error");
  }

  /**
   * Same status mapping as execute, but keeps the headers by rebuilding the response from the body
   * and response.headers().
   */
  public static <T> SsResponse<T> executeWithResponse(Call<T> call) {
    SsResponse<T> response;
    try {
      response = call.execute();
    } catch (IOException e) {
      throw EPClientError.noNetwork();
    }

    if (response.isSuccessful()) {
      return SsResponse.success(response.body(), response.headers());
    }

    if (400 <= response.code() && response.code() < 500) {
      throw EPError.fromResponse(response);
    }

    if (response.code() >= 500) {
      throw new EPError(20000, "服务器内部错误");
    }

    throw new EPError(10000, "Unknown client error");
  }
}
