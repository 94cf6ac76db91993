package com.talrizo.core.bean.feedinteraction;

/**
 * Content of a message of type PraiseTopic (see Message2).
 */
public class PraiseTopicMessage extends MessageContent {
}
