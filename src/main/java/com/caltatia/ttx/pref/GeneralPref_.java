package com.caltatia.ttx.pref;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.androidannotations.api.sharedpreferences.BooleanPrefEditorField;
import org.androidannotations.api.sharedpreferences.BooleanPrefField;
import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;
import org.androidannotations.api.sharedpreferences.StringPrefEditorField;
import org.androidannotations.api.sharedpreferences.StringPrefField;

public final class GeneralPref_
    extends SharedPreferencesHelper
{


    public GeneralPref_(Context context) {
        super(PreferenceManager.getDefaultSharedPreferences(context));
    }

    public GeneralPref_.GeneralPrefEditor_ edit() {
        return new GeneralPref_.GeneralPrefEditor_(getSharedPreferences());
    }

    /**
     * 当前选择的城市
     *
     */
    public StringPrefField selectedCity() {
        return stringField("selectedCity", "");
    }

    /**
     * 上次登录时的手机号
     *
     */
    public StringPrefField lastLoginPhone() {
        return stringField("lastLoginPhone", "");
    }

    /**
     * 标志是否第一次打开应用程序
     *
     */
    public BooleanPrefField isFirstOpen() {
        return booleanField("isFirstOpen", false);
    }

    public static final class GeneralPrefEditor_
        extends EditorHelper<GeneralPref_.GeneralPrefEditor_>
    {


        GeneralPrefEditor_(SharedPreferences sharedPreferences) {
            super(sharedPreferences);
        }

        /**
         * 当前选择的城市
         *
         */
        public StringPrefEditorField<GeneralPref_.GeneralPrefEditor_> selectedCity() {
            return stringField("selectedCity");
        }

        /**
         * 上次登录时的手机号
         *
         */
        public StringPrefEditorField<GeneralPref_.GeneralPrefEditor_> lastLoginPhone() {
            return stringField("lastLoginPhone");
        }

        /**
         * 标志是否第一次打开应用程序
         *
         */
        public BooleanPrefEditorField<GeneralPref_.GeneralPrefEditor_> isFirstOpen() {
            return booleanField("isFirstOpen");
        }

    }

}
