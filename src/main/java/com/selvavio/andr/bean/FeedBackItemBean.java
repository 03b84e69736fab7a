/*
 * Holds one feedback entry and, through replyComment, the replies to it. Because replies use the
 * same type, a reply can carry replies of its own, as deep as the server nests them. All fields
 * are read only.
 */
package com.selvavio.andr.bean;

import java.util.List;

/**
 * A feedback entry with the replies made to it.
 */
public class FeedBackItemBean {

    private String id;
    private String itemId;
    private String tenantId;
    private String title;
    private String creator;
    private String creatorLogo;
    private String createTime;
    private String content;
    /**
     * Both flags are false unless the reply sets them.
     */
    private boolean stop;
    private boolean reply;
    /**
     * Null when the key is absent; an empty list and null both mean no replies.
     */
    private List<FeedBackItemBean> replyComment;

    public String getId() {
        return id;
    }

    public String getItemId() {
        return itemId;
    }

    public String getTenantId() {
        return tenantId;
    }

    public String getTitle() {
        return title;
    }

    public String getCreator() {
        return creator;
    }

    public String getCreatorLogo() {
        return creatorLogo;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getContent() {
        return content;
    }

    public boolean isStop() {
        return stop;
    }

    public boolean isReply() {
        return reply;
    }

    public List<FeedBackItemBean> getReplyComment() {
        return replyComment;
    }
}
