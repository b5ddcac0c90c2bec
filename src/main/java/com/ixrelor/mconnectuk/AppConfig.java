package com.ixrelor.mconnectuk;

/**
 * The same process-wide state as {@link AppState}: screens name it under either class, and the
 * static members they reach through this name are AppState's own.
 */
public class AppConfig extends AppState {
}
