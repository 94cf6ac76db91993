package com.talrizo.core.bean.feedinteraction;

/**
 * Content of a message of type PraiseFeedComment (see Message2).
 */
public class PraiseFeedCommentMessage extends MessageContent {
}
