/*
 * Response carrying a list of Message2 objects, stored and returned as given.
 */
package com.talrizo.core.bean.response;

import com.talrizo.core.bean.message.Message2;

import java.util.List;

public class MessageListResponse extends BaseResponse {
    private List<Message2> messages;

    public List<Message2> getMessages() {
        return this.messages;
    }

    public void setMessages(List<Message2> messages) {
        this.messages = messages;
    }
}
