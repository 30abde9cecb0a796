/*
 * Holds one set of current weather readings as mutable properties. The constructor parameters are
 * not properties themselves, so each value reaches its field only through the copy in the init
 * block.
 */
package com.garvevo.weatherapp.Pojo

class Currently(time: Int, summary: String?, icon: String?, precipType: String?, temperature: Double, apparentTemperature: Double, humidity: Double, pressure: Double, windSpeed: Double, ozone: Double) {


    var time: Int = 0
    var summary:String? = null
    var icon:String? = null
    var precipType:String? = null
    var temperature:Double= 0.0
    var apparentTemperature: Double = 0.0
    var humidity: Double = 0.0
    var pressure: Double = 0.0
    var windSpeed: Double = 0.0
    var ozone: Double = 0.0

    /**
     * Runs after the property initializers above, so the zero and null defaults are replaced by
     * the constructor arguments.
     */
    init {
        this.time = time
        this.summary = summary
        this.icon = icon
        this.precipType = precipType
        this.temperature = temperature
        this.apparentTemperature = apparentTemperature
        this.humidity = humidity
        this.pressure = pressure
        this.windSpeed = windSpeed
        this.ozone = ozone
    }
}
