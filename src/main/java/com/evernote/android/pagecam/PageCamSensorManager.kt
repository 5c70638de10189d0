package com.evernote.android.pagecam

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager

/**
 * Manages the device sensors to compute the orientation in space with respect to the acceleration and gravity vectors
 */
class PageCamSensorManager(private val context: Context) {

    private val accelerationSensor: Sensor?
    private val linearAccelerometer: Sensor?
    private val magneticSensor: Sensor?
    private val gyroscope: Sensor?
    private val linearAcceleration = FloatArray(3)
    private val acceleration = FloatArray(3)
    private val magnetic = FloatArray(3)
    private val rotationMatrix = FloatArray(16)
    private val inclinationMatrix = FloatArray(16)
    private val eulerAngles = FloatArray(3)
    private val rotationRates = FloatArray(3)
    @Volatile
    private var sensorsStarted = false
    private val callback: SensorEventListener

    private val sensorManager: SensorManager
        get() = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager

    /**
     * Sensors the device lacks stay null, and startSensors simply skips them.
     */
    init {
        sensorManager.let { manager ->
            accelerationSensor = manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
            linearAccelerometer = manager.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION)
            magneticSensor = manager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD)
            gyroscope = manager.getDefaultSensor(Sensor.TYPE_GYROSCOPE)
            callback = object : SensorEventListener {

                override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {
                }

                override fun onSensorChanged(event: SensorEvent) {
                    // Locks the same monitor as the @Synchronized methods, so an event is never
                    // applied halfway through startSensors or a getter.
                    synchronized(this@PageCamSensorManager) {
                        // Unreliable samples are dropped, so the arrays keep the last reliable
                        // reading.
                        if (event.accuracy != SensorManager.SENSOR_STATUS_UNRELIABLE) {
                            when (event.sensor.type) {
                                Sensor.TYPE_ACCELEROMETER -> {
                                    System.arraycopy(event.values, 0, acceleration, 0, acceleration.size)
                                }
                                Sensor.TYPE_MAGNETIC_FIELD -> {
                                    System.arraycopy(event.values, 0, magnetic, 0, magnetic.size)
                                }
                                Sensor.TYPE_GYROSCOPE -> {
                                    System.arraycopy(event.values, 0, rotationRates, 0, rotationRates.size)
                                }
                                Sensor.TYPE_LINEAR_ACCELERATION -> {
                                    System.arraycopy(event.values, 0, linearAcceleration, 0, linearAcceleration.size)
                                }
                            }

                            // NaN means no sample since startSensors; the rotation matrix needs
                            // both an accelerometer and a magnetic reading, so nothing is derived
                            // until both have arrived.
                            if (acceleration[0].isNaN() || magnetic[0].isNaN()) {
                                return
                            }

                            // When this returns false, eulerAngles keeps its previous values.
                            if (SensorManager.getRotationMatrix(rotationMatrix, inclinationMatrix, acceleration, magnetic)) {
                                SensorManager.getOrientation(rotationMatrix, eulerAngles)

                                /*
                                 The magnetometer and accelerometer provide values that can give us the Euler angles, but for a different convention than what we want.
                                 Namely, the magnetometer/accelerometer-derived Euler angles assume that the Z axis is point up and the Y axis is pointing forward.
                                 We want the Y axis to point up and the Z axis to point back-to-front.  Thus, this conversion.
                                 */
                                val old_azimuth = eulerAngles[0]
                                // Slot 0 is overwritten before roll is computed, hence the saved
                                // azimuth; e.g. azimuth 0, pitch 0.2, roll 0.5 becomes 0.5, -0.2,
                                // -1.571.
                                eulerAngles[0] = eulerAngles[2] // azimuth
                                eulerAngles[1] = -eulerAngles[1] // pitch
                                eulerAngles[2] = -(old_azimuth + Math.PI / 2.0).toFloat() // roll
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the array the listener keeps writing into, so its contents can change after the
     * call; the same holds for the other two getters.
     */
    @Synchronized
    fun getEulerAngles(): FloatArray {
        // The return array has the following data:
        // - ret[0] - azimuth increasing east - west
        // - ret[1] - pitch increasing north - south
        // - ret[2] - roll increasing east and west (from the bottom)
        return eulerAngles
    }

    @Synchronized
    fun getAcceleration(): FloatArray {
        // The return array has the following data:
        // - ret[0] - movement on the X axis - left to right
        // - ret[1] - movement on the Y axis - bottom to top
        // - ret[2] - movement on the Z axis - outside to inside (may not be very useful)
        return linearAcceleration
    }

    @Synchronized
    fun getRotationRates(): FloatArray {
        // The return array has the following data:
        // - ret[0] - the rotation on the X axis
        // - ret[1] - the rotation on the Y axis
        // - ret[2] - the rotation on the Z axis
        return rotationRates
    }

    /**
     * Calling this again while started does nothing.
     */
    @Synchronized
    fun startSensors() {
        if (!sensorsStarted) {
            accelerationSensor?.let { sensor -> sensorManager.registerListener(callback, sensor, 3) }
            linearAccelerometer?.let { sensor -> sensorManager.registerListener(callback, sensor, 3) }
            magneticSensor?.let { sensor -> sensorManager.registerListener(callback, sensor, 3) }
            gyroscope?.let { sensor -> sensorManager.registerListener(callback, sensor, 3) }
            // This reset comes after registration, but the callback needs this lock, so no event
            // lands before it.
            acceleration.fill(Float.NaN)
            linearAcceleration.fill(Float.NaN)
            magnetic.fill(Float.NaN)
            rotationRates.fill(Float.NaN)
            eulerAngles.fill(Float.NaN)
            sensorsStarted = true
        }
    }

    /**
     * Stored values are kept, so getters and hasValidData still report the last readings after
     * stopping.
     */
    @Synchronized
    fun stopSensors() {
        if (sensorsStarted) {
            sensorsStarted = false
            sensorManager.unregisterListener(callback)
        }
    }

    @Synchronized
    fun hasValidData(): Boolean {
        // Only slot 0 is checked because each array is filled whole; without a linear acceleration
        // sensor or a gyroscope this stays false.
        return !linearAcceleration[0].isNaN() && !eulerAngles[0].isNaN() && !rotationRates[0].isNaN()
    }
}
