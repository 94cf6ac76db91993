package com.talrizo.core.bean.feedinteraction;

/**
 * Content of a message of type TopicTips (see Message2).
 */
public class TopicTipsMessage extends MessageContent {
}
