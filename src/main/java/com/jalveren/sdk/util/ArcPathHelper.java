/*
 * Appends a half circle to a Path as two cubic Béziers, with the segment from startPoint to
 * endPoint as its diameter. cubicTo starts from the path's current point, so the path must already
 * be at startPoint. clockWise and the direction of travel together decide which side the arc
 * bulges to.
 */
package com.jalveren.sdk.util;

import android.graphics.Path;
import android.graphics.PointF;

/**
 * 此处自定义一个画弧线的类
 * 
 */
public class ArcPathHelper {

	/**
	 * 画弧
	 *
	 * @param startPoint 开始点
	 * @param endPoint 结束点
	 * @param path 路径
	 * @param clockWise 顺时针还是逆时针
	 */
	public static void addArc(PointF startPoint, PointF endPoint, Path path, boolean clockWise) {
		// The center is the midpoint and rx is half the distance. For (0,0) to (0,100), the center
		// is (0,50) and rx is 50.
		PointF centerPoint = new PointF(startPoint.x + (endPoint.x - startPoint.x)/2,
				startPoint.y + (endPoint.y - startPoint.y)/2);
        // 半径
		float rx = (float) Math.sqrt(Math.pow(centerPoint.x - startPoint.x, 2) + Math.pow(centerPoint.y - startPoint.y, 2));
		
		// k is how far each control point sits from its curve's endpoint along the tangent there;
		// with rx 50 it is about 27.6.
		float k = 0.551915f * rx;
		
		// Pairs with equal x take this branch. All other pairs take the second branch, which
		// offsets the middle point along y and so treats the points as sharing a y.
		if (startPoint.x == endPoint.x) {
			boolean downward = (endPoint.y - startPoint.y) > 0;
			
			if (clockWise) {
				int clockWiseK = 0;
				if (downward) {
					clockWiseK = 1;
				} else {
					clockWiseK = -1;
				}
				// Example: (0,0) to (0,100) clockwise moves down, so clockWiseK is 1. The first
				// curve ends at (50,50) and the second at (0,100).
				path.cubicTo(startPoint.x + k * clockWiseK, startPoint.y,
		                centerPoint.x + rx * clockWiseK, centerPoint.y - k * clockWiseK,
		                centerPoint.x + rx * clockWiseK, centerPoint.y);
				path.cubicTo(centerPoint.x + rx * clockWiseK, centerPoint.y + k * clockWiseK,
						endPoint.x + k * clockWiseK, endPoint.y,
	                    endPoint.x, endPoint.y);
			} else {
				int clockWiseK = 0;
				if (downward) {
					clockWiseK = 1;
				} else {
					clockWiseK = -1;
				}
				path.cubicTo(startPoint.x - k * clockWiseK, startPoint.y,
		                centerPoint.x - rx * clockWiseK, centerPoint.y - k * clockWiseK,
		                centerPoint.x - rx * clockWiseK, centerPoint.y);
				path.cubicTo(centerPoint.x - rx * clockWiseK, centerPoint.y + k * clockWiseK,
						endPoint.x - k * clockWiseK, endPoint.y,
	                    endPoint.x, endPoint.y);
			}
		} else {
			boolean rightward = (endPoint.x - startPoint.x) > 0;
			
			if (clockWise) {
				int clockWiseK = 0;
				if (rightward) {
					clockWiseK = 1;
				} else {
					clockWiseK = -1;
				}
				
				// Example: (0,0) to (100,0) clockwise moves right. The first curve ends at
				// (50,-50), above the line in screen coordinates, and the second at (100,0).
				path.cubicTo(startPoint.x, startPoint.y - k * clockWiseK,
		                centerPoint.x - k * clockWiseK, centerPoint.y - rx * clockWiseK,
		                centerPoint.x, centerPoint.y - rx * clockWiseK);
				path.cubicTo(centerPoint.x + k * clockWiseK, centerPoint.y - rx * clockWiseK,
						endPoint.x, endPoint.y - k * clockWiseK,
	                    endPoint.x, endPoint.y);
			} else {
				int clockWiseK = 0;
				if (rightward) {
					clockWiseK = 1;
				} else {
					clockWiseK = -1;
				}
				path.cubicTo(startPoint.x, startPoint.y + k * clockWiseK,
		                centerPoint.x - k * clockWiseK, centerPoint.y + rx * clockWiseK,
		                centerPoint.x, centerPoint.y + rx * clockWiseK);
				path.cubicTo(centerPoint.x + k * clockWiseK, centerPoint.y + rx * clockWiseK,
						endPoint.x, endPoint.y + k * clockWiseK,
	                    endPoint.x, endPoint.y);
			}
		}
	}
}
