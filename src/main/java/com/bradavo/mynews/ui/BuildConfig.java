package com.bradavo.mynews.ui;

public final class BuildConfig{
 	public static final boolean DEBUG = false;
}
