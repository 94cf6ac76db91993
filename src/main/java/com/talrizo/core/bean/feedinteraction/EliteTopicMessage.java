package com.talrizo.core.bean.feedinteraction;

/**
 * Content of a message of type EliteTopic (see Message2).
 */
public class EliteTopicMessage extends MessageContent {
}
