package com.talrizo.core.bean.feedinteraction;

/**
 * Base of the message contents about an interaction with a feed, topic, info or comment.
 */
public class BaseFeedInteraction extends MessageContent {
}
