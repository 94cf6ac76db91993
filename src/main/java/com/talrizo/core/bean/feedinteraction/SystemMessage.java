package com.talrizo.core.bean.feedinteraction;

/**
 * Content of a message of type System (see Message2).
 */
public class SystemMessage extends MessageContent {
}
