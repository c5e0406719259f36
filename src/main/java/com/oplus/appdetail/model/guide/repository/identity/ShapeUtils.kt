/*
 * Holds two static helpers: one traces a closed regular polygon into a Path, and the other picks
 * one of three drawable icons at random, optionally excluding one.
 */
package com.oplus.appdetail.model.guide.repository.identity

import android.graphics.Path
import com.oplus.appdetail.R
import kotlin.math.cos
import kotlin.math.sin
import kotlin.random.Random

object ShapeUtils {
    @JvmStatic
    fun createPolygonPath(sides: Int, cx: Float, cy: Float, radius: Int): Path {
        val path = Path()
        for (i in 0 until sides) {
            // Vertices sit at equal angles starting from the positive x-axis; sides 4 and radius
            // 10 give (cx+10,cy), (cx,cy+10), (cx-10,cy), (cx,cy-10).
            val angle = 2.0 * Math.PI * i / sides
            val x = cx + radius * cos(angle)
            val y = cy + radius * sin(angle)
            if (i == 0) {
                path.moveTo(x.toFloat(), y.toFloat())
            } else {
                path.lineTo(x.toFloat(), y.toFloat())
            }
        }
        path.close()
        return path
    }

    @JvmStatic
    fun randomIconRes(except:Int=-1):Int{
        val resIds = listOf<Int>(R.drawable.appdetail_icon,R.drawable.capitalfreeze_icon,R.drawable.identity_icon)
        val random = resIds[Random.nextInt(0,resIds.size)]
        // The default -1 never matches, so the first draw stands; a match triggers one fresh draw
        // from the other two icons.
        if(random == except){
            // pick again among the other icons
            return resIds.filter {  it != except }[Random.nextInt(0,resIds.filter{ it != except }.size)]
        }else{
            return random
        }

    }
}
