package com.talrizo.core.bean.feedinteraction;

/**
 * Content of a message of type CommentFeed (see Message2).
 */
public class CommentFeedMessage extends MessageContent {
}
