/*
 * Min and max of one dimension, inverted until the first value is seen.
 */
package com.talrizo.core.ui.chart;

public class ChartRange {
	
	float min = Float.MAX_VALUE;
	float max = -Float.MAX_VALUE;
	
}
