package com.talrizo.core.bean.feedinteraction;

/**
 * Content of a message of type PraiseTopicComment (see Message2).
 */
public class PraiseTopicCommentMessage extends MessageContent {
}
