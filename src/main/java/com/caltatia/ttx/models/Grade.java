/*
 * Holds a user's grade, the integral held and the integral needed for the next grade.
 */
package com.caltatia.ttx.models;

/**
 * 用户等级
 */
public class Grade {
    public int grade;

    public int integral;

    public int nextIntegral;
}
