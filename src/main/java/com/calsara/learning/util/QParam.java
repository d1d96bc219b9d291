/*
 * An empty public class with no fields or methods.
 */
package com.calsara.learning.util;

public class QParam {
}
