package com.talrizo.core.bean.feedinteraction;

/**
 * Content of a message of type CommentGroupTopic (see Message2).
 */
public class CommentGroupTopicMessage extends MessageContent {
}
