/*
 * Mutable data for one chart point: its values, texts, hidden flag and last drawn screen position.
 */
package com.talrizo.core.ui.chart;

public class ChartItem {
		
	public float amount;
	public float value;
	public float secondaryValue;
	public String label;
	public String subLabel;
	public String text;
	public boolean hidden;
	
	public float screenX, screenY;
	
	public float extra;
	
}
