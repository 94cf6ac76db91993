package com.talrizo.core.bean.feedinteraction;

/**
 * Content of a message of type PraiseInfoComment (see Message2).
 */
public class PraiseInfoCommentMessage extends MessageContent {
}
