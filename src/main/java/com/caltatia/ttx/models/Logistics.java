/*
 * Tracking data for one shipment: a list of trace entries, each holding an accept time and a
 * station text, both kept as plain strings.
 */
package com.caltatia.ttx.models;

import java.util.List;

/**
 * 物流信息
 */
public class Logistics {
    public List<TracesEntity> Traces;

    public List<TracesEntity> getTraces() {
        return Traces;
    }

    public static class TracesEntity {
        public String AcceptTime;

        public String AcceptStation;

        public String getAcceptTime() {
            return AcceptTime;
        }

        public String getAcceptStation() {
            return AcceptStation;
        }
    }
}
