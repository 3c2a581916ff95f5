/*
 * Shared request ids, preference key names, font asset names and the current theme package name,
 * which other code reassigns at runtime.
 */
package com.home.kite.launcher.themes;

public class Constant {
    static final String TRENDING_GRID_REQUESTID="222222";
    static final String TRENDING_PAGER_REQUESTID="111111";
    public static String INSTALLED_PACKAGES="installed_packages";
public static String [] currentAssets={"YoureInvited.otf"};
public static String currentPackage="com.home.kite.launcher";
public static String FontPackage ="font_package",FontPath = "font_path",FONT = "font",SOUND = "sound";

}
