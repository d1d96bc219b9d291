/*
 * Two source constants, named as written, with no attached data.
 */
package com.calsara.learning.enums;

public enum Source {
    Youtube,
    Vimeo
}
