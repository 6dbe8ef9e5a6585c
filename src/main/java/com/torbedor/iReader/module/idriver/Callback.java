/*
 * Empty marker interface that IBinder transactions take as their callback argument.
 */
package com.torbedor.iReader.module.idriver;

public interface Callback {
}
