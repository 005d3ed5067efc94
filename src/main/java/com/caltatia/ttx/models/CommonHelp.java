/*
 * Question and answer pair, shown as one group in HelpAdapter.
 */
package com.caltatia.ttx.models;

/**
 * 常见问题
 */
public class CommonHelp {
    public String question;

    public String answer;
}
