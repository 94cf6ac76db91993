package com.talrizo.core.bean.feedinteraction;

/**
 * Content of a message of type ThankPraiseTopic (see Message2).
 */
public class ThankPraiseTopicMessage extends MessageContent {
}
