/*
 * Request methods; the shared send path acts only on PUT and POST.
 */
package com.calsara.learning.http;

public enum HttpMethod {
  POST,
  GET,
  PUT,
  DELETE;
}
