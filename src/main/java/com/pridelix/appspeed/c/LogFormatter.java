/*
 * Turns java.util.logging records into one text line each for LogHelper's log file.
 */
package com.pridelix.appspeed.c;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

/**
 * 日志格式化
 * 
 */
public class LogFormatter extends Formatter {
	
	/**
	 * 格式：
	 * 
	 * <pre>
	 * MM-dd HH:mm:ss threadId/tag: message的内容
	 * </pre>
	 */
	@Override
	public String format(LogRecord record) {
		SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm:ss");
		// Stamps the time of formatting, not the record's time; parameter 0 must hold the tag, as
		// LogHelper.logInfo passes it.
		return format.format(new Date()) + " " + record.getThreadID() + "/"
				+ record.getParameters()[0] + ": " + formatMessage(record)
				+ "\n";
	}
}
