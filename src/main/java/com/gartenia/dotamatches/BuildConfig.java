package com.gartenia.dotamatches;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
