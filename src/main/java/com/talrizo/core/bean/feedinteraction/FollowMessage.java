package com.talrizo.core.bean.feedinteraction;

/**
 * Content of a message of type Follow (see Message2).
 */
public class FollowMessage extends MessageContent {
}
