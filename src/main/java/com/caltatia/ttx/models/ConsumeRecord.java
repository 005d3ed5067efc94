package com.caltatia.ttx.models;

/**
 * 消费记录
 */
public class ConsumeRecord {
}
