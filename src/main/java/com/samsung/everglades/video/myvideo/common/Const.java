/*
 * Declares an empty interface that has no constants or methods.
 */
package com.samsung.everglades.video.myvideo.common;

public interface Const {
}
