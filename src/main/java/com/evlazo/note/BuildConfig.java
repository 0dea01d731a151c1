package com.evlazo.note;

public final class BuildConfig
{
  public static final boolean DEBUG = true;
}
