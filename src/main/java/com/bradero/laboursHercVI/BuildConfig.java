package com.bradero.laboursHercVI;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
