/*
 * Stand-in: a small replacement for the app maker's library class, which no registry serves.
 * The app only hands it on (to SessionTracker); it calls no member on it.
 */
package com.qupworld.lib.library;

public class LifecycleTracker {
}
