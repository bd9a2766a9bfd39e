/*
 * Describes one feed list entry: an int type with an id, description and time, plus optional
 * nested user, ting, collection and content objects and a voice string. Nested objects are stored
 * by reference and left null when absent. No code here checks which of them a given type requires.
 */
package com.zennovia.client.model;

/**
 * 新的列表.
 * 
 */
public class FeedItemInfo extends BaseInfo {

    private String id;

    /**
     * type is an int code with no meaning defined in this class; an unset value reads 0.
     */
    private int type;

    private String desc;

    /**
     * 添加精选集时间
     */
    private long addtime;

    /**
     * 创建人信息
     */
    private UserInfo userinfo;
    
    private TingInfo tingInfo;

    /**
     * 精选集信息
     */
    private CollInfo collInfo;

    /**
     * 备注
     */
    private String comment;

    /**
     * 0-不显示推荐回复 1-显示推荐回复
     */
    private int isReply;
    
    /**
     * 状态的内容
     */
    private ContentInfo content;
    
    /**
     * voice is a plain string kept apart from content; setting one does not touch the other.
     */
    private String voice;

    public String getVoice() {
		return voice;
	}

	public void setVoice(String voice) {
		this.voice = voice;
	}

	public CollInfo getCollInfo() {
        return collInfo;
    }

    public void setCollInfo(CollInfo collInfo) {
        this.collInfo = collInfo;
    }

    /**
     * isReply is an int, so any value other than 0 or 1 passes through unchecked.
     */
    public int getIsReply() {
        return isReply;
    }

    public void setIsReply(int isReply) {
        this.isReply = isReply;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public UserInfo getUserinfo() {
        return userinfo;
    }

    public void setUserinfo(UserInfo userinfo) {
        this.userinfo = userinfo;
    }

	public TingInfo getTingInfo() {
		return tingInfo;
	}

	public void setTingInfo(TingInfo tingInfo) {
		this.tingInfo = tingInfo;
	}

	public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }


    public long getAddtime() {
        return addtime;
    }

    public void setAddtime(long addtime) {
        this.addtime = addtime;
    }

	public ContentInfo getContent() {
		return content;
	}

	public void setContent(ContentInfo content) {
		this.content = content;
	}
}
