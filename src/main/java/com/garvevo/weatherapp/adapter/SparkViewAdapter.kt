/*
 * Feeds a fixed FloatArray to a Spark chart: each index's value serves as both its y coordinate
 * and its item, and the count is the array length.
 */
package com.garvevo.weatherapp.adapter

import com.robinhood.spark.SparkAdapter

class SparkViewAdapter(data: FloatArray): SparkAdapter() {

    private var yData: FloatArray?= null
    init {
        this.yData = data
    }

    override fun getY(index: Int): Float {
        return yData!![index]
    }

    override fun getItem(index: Int): Any {
        return yData!![index]
    }

    override fun getCount(): Int {
        return yData!!.size
    }

}
