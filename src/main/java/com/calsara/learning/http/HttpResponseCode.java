/*
 * Named integer HTTP status codes for success, bad request and unauthorized.
 */
package com.calsara.learning.http;

public class HttpResponseCode {

  public static final int SUCCESS = 200;

  public static final int BAD_REQUEST = 400;
  public static final int UNAUTHORIZED_RESP_CODE = 401;


}
