// Stand-in for the Sigmob ad SDK's SensorSnapshot: the latest reading of six motion sensors.
package com.sigmob.sdk.base.common.utils;

public class SensorSnapshot {
    public float[] accelerometer;
    public float[] gyroscope;
    public float[] magneticField;
    public float[] gravity;
    public float[] light;
    public float[] linearAcceleration;

    public SensorSnapshot setSensorSnapshot(SensorSnapshot other) {
        accelerometer = other.accelerometer;
        gyroscope = other.gyroscope;
        magneticField = other.magneticField;
        gravity = other.gravity;
        light = other.light;
        linearAcceleration = other.linearAcceleration;
        return this;
    }
}
