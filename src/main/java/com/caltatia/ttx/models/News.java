package com.caltatia.ttx.models;

/**
 * 资讯
 */
public class News {
}
