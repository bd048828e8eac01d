// Stand-in for the Xiaomi push SDK's MiPushMessage: a push message (content, title, description, topic, alias) a run or test fills in.
package com.xiaomi.mipush.sdk;

import java.io.Serializable;

/**
 * This stub has only five fields, while the SDK's message also carries a message id, a
 * pass-through flag, a notify type and a map of extras.
 */
public class MiPushMessage implements Serializable {

    private String content;
    private String title;
    private String description;
    private String topic;
    private String alias;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    @Override
    public String toString() {
        return "title={" + title + "}, description={" + description + "}, content={" + content
                + "}, topic={" + topic + "}, alias={" + alias + "}";
    }
}
