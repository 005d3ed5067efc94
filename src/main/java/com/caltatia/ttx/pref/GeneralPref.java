/*
 * Declares the application's default shared preferences: selected city, last login phone number
 * and the first-launch flag.
 */
package com.caltatia.ttx.pref;

import org.androidannotations.annotations.sharedpreferences.SharedPref;

@SharedPref(value = SharedPref.Scope.APPLICATION_DEFAULT)
public interface GeneralPref {

    /** 当前选择的城市 **/
    String selectedCity();

    /** 上次登录时的手机号 **/
    String lastLoginPhone();

    /** 标志是否第一次打开应用程序 **/
    boolean isFirstOpen();
}
