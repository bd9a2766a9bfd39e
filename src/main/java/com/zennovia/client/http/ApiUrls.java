/*
 * Holds the full endpoint addresses the client calls, as public string constants built from two
 * roots: a versioned API root for the PHP endpoints and a separate store root for store pages.
 * Every API constant is apiBaseUrl plus a path that starts with a slash. Every store constant is
 * storeBaseUrl, which already ends with a slash, plus a path without one. Each value is a constant
 * expression of literals and other constants, so the compiler folds it into one literal and copies
 * that literal into any class that reads it. Callers must therefore be recompiled after an address
 * here changes. There are no methods and no mutable state.
 */
package com.zennovia.client.http;

/**
 * The short header comments only group the constants for reading; a constant's value depends on
 * the root and path in its own expression, not on the header above it.
 */
public class ApiUrls {

    /**
     * Private, so the version is reachable only through apiBaseUrl and the constants built from
     * it. Editing this one literal moves every API endpoint to a new version prefix at once, while
     * the store addresses, which do not include it, stay as they are.
     */
    private static final String apiVersion = "version5.0";

    public static final String apiBaseUrl = "https://api.example/" + apiVersion;
    public static final String storeBaseUrl = "https://store.example/";

    /**
     * The slashes in the addresses in this class are written into their literals rather than taken
     * from this constant, so changing it alters none of them.
     */
    public static final String pathSeparator = "/";

    //pub
    public static final String splashUrl = apiBaseUrl + "/pub/splash.php";
    public static final String adUrl = apiBaseUrl + "/pub/ad.php";
    public static final String shopUrl = apiBaseUrl + "/pub/shop.php";
    public static final String reportUrl = apiBaseUrl + "/pub/report.php";
    public static final String todayUrl = apiBaseUrl + "/pub/today.php";

    //user
    public static final String captchaUrl = apiBaseUrl + "/user/captcha.php";
    /**
     * Holds the same string as userUploadIconUrl further down. They are separate constants, so
     * editing one literal leaves the other pointing at the old path.
     */
    public static final String uploadIconUrl = apiBaseUrl + "/user/uploadIcon.php";
    public static final String registerUrl = apiBaseUrl + "/user/register.php";
    public static final String loginUrl = apiBaseUrl + "/user/login.php";
    public static final String loginByEmailUrl = apiBaseUrl + "/user/loginByEmail.php";
    public static final String loginByOauthUrl = apiBaseUrl + "/user/loginByOauth.php";
    public static final String forgotPassUrl = apiBaseUrl + "/user/forgotPass.php";
    public static final String userFeedUrl = apiBaseUrl + "/user/feed.php";
    public static final String uploadImageUrl = apiBaseUrl + "/user/uploadImage.php";
    public static final String uploadCoverImageUrl = apiBaseUrl + "/user/uploadCoverimg.php";
    public static final String bindMobileForEmailUrl = apiBaseUrl + "/user/bindMobileForEmail.php";
    public static final String bindMobileForOauthUrl = apiBaseUrl + "/user/bindMobileForOauth.php";
    public static final String changeMobileUrl = apiBaseUrl + "/user/changeMobile.php";
    public static final String getEmailUrl = apiBaseUrl + "/user/getEmail.php";
    public static final String getUnameByMobileUrl = apiBaseUrl + "/user/getUnameByMobile.php";
    public static final String bindMobileUrl = apiBaseUrl + "/user/bindMobile.php";
    public static final String setLikeReplyUrl = apiBaseUrl + "/user/setLikeReply.php";
    public static final String oldLikeReplyUrl = apiBaseUrl + "/user/getOldLikeReply.php";
    /**
     * Although this sits under the user header, this constant and the ones through
     * activityShareUrl use other path segments (broadcast, pub, feed, h5). Only the segment inside
     * the string decides which script is addressed.
     */
    public static final String broadcastInfoUrl = apiBaseUrl + "/broadcast/info.php";
    public static final String broadcastCounterUrl = apiBaseUrl + "/broadcast/counter.php";
    public static final String publishTipsUrl = apiBaseUrl + "/pub/publishtips.php";
    public static final String feedListUrl = apiBaseUrl + "/feed/list.php";
    public static final String feedMyPostUrl = apiBaseUrl + "/feed/getMyPost.php";
    public static final String iosVersionUrl = apiBaseUrl + "/pub/iosVersion.php";
    public static final String feedZoneTagUrl = apiBaseUrl + "/feed/zoneTag.php";
    public static final String h5ActivityUrl = apiBaseUrl + "/h5/activity.php";
    public static final String activityShareUrl = apiBaseUrl + "/pub/activityshare.php";
    //store
    public static final String storeCartUrl = storeBaseUrl + "cart";
    public static final String storeAddressSelectUrl = storeBaseUrl + "address/select";
    public static final String storeProductUrl = storeBaseUrl + "product/";
    public static final String storeAddressUrl = storeBaseUrl + "address";
    public static final String storeOrderUrl = storeBaseUrl + "order";
    /**
     * Like storeProductUrl, this ends in a slash, so a following segment is joined without adding
     * a separator of its own.
     */
    public static final String storePayUrl = storeBaseUrl + "pay/";
    /**
     * From here to jingUrl, the constants sit under the store header but are built on apiBaseUrl.
     * They carry the API host and version prefix, not the store host.
     */
    public static final String sharedCallbackUrl = apiBaseUrl + "/callback/shared.php";
    public static final String manuscriptTrackUrl = apiBaseUrl + "/manuscript/track.php";
    public static final String manuscriptSearchUrl = apiBaseUrl + "/manuscript/search.php";
    public static final String manuscriptListByCollidUrl = apiBaseUrl + "/manuscript/listByCollid.php";
    public static final String containTingListByCollidUrl = apiBaseUrl + "/contain/listTingByCollid.php";
    public static final String containMusicListByCollidUrl = apiBaseUrl + "/contain/listMusicByCollid.php";
    public static final String manuscriptAddUrl = apiBaseUrl + "/manuscript/add.php";
    public static final String manuscriptListByUidUrl = apiBaseUrl + "/manuscript/listByUid.php";
    /**
     * Holds the same string as hotChannelsSecondUrl, and interestedUrl likewise matches
     * interestedSecondUrl. Compile-time constant strings are interned, so each pair is equal and
     * also the very same String object.
     */
    public static final String hotChannelsUrl = apiBaseUrl + "/pub/hotChannels.php";
    public static final String interestedUrl = apiBaseUrl + "/pub/interested.php";
    public static final String jingUrl = apiBaseUrl + "/pub/jing.php";

    //search
    public static final String searchListAllUrl = apiBaseUrl + "/search/listOfAll.php";
    public static final String searchListByTypeUrl = apiBaseUrl + "/search/listByType.php";
    public static final String searchHotUrl = apiBaseUrl + "/search/hot.php";
    public static final String searchSuggestUrl = apiBaseUrl + "/search/suggest.php";
    //subscribe
    public static final String subscribeAddUrl = apiBaseUrl + "/subscribe/add.php";
    /**
     * The delete endpoints in this class use the short del segment, as here, while the matching
     * create endpoints use add; the server script names must be spelled exactly as written.
     */
    public static final String subscribeDeleteUrl = apiBaseUrl + "/subscribe/del.php";
    public static final String subscribeListUrl = apiBaseUrl + "/subscribe/list.php";
    public static final String subscribeMsgByUidUrl = apiBaseUrl + "/subscribe/getSubscribeMsgByUid.php";
    //messagebox
    public static final String messageboxCountsUrl = apiBaseUrl + "/messagebox/counts.php";
    public static final String messageboxLikeUrl = apiBaseUrl + "/messagebox/like.php";
    public static final String messageboxCommentUrl = apiBaseUrl + "/messagebox/comment.php";
    public static final String messageboxContainUrl = apiBaseUrl + "/messagebox/contain.php";
    public static final String messageboxFansUrl = apiBaseUrl + "/messagebox/fans.php";
    //comment
    public static final String commentListUrl = apiBaseUrl + "/comment/list.php";
    public static final String commentAddUrl = apiBaseUrl + "/comment/add.php";
    public static final String commentDeleteUrl = apiBaseUrl + "/comment/del.php";

    public static final String commentHotListUrl = apiBaseUrl + "/comment/listOfHot.php";
    public static final String commentAddGoodUrl = apiBaseUrl + "/comment/addGood.php";
    public static final String commentDeleteGoodUrl = apiBaseUrl + "/comment/delGood.php";
    public static final String commentNewListUrl = apiBaseUrl + "/comment/listNew.php";
    public static final String commentHotNewListUrl = apiBaseUrl + "/comment/listOfHotNew.php";
    //contain
    public static final String containAddUrl = apiBaseUrl + "/contain/add.php";
    public static final String containListByCollidUrl = apiBaseUrl + "/contain/listByCollid.php";
    public static final String containDeleteUrl = apiBaseUrl + "/contain/del.php";
    public static final String containCountsByUidUrl = apiBaseUrl + "/contain/countsByUid.php";
    /**
     * Reuses the listByUid script name that appears under several other segments (manuscript,
     * like, music, topic, article). The folder segment in front of it is what tells these
     * addresses apart.
     */
    public static final String containListByUidUrl = apiBaseUrl + "/contain/listByUid.php";
    public static final String containMoveUrl = apiBaseUrl + "/contain/move.php";
    //like
    public static final String likeAddUrl = apiBaseUrl + "/like/add.php";
    public static final String likeDeleteUrl = apiBaseUrl + "/like/del.php";
    public static final String likeListByUidUrl = apiBaseUrl + "/like/listByUid.php";
    //space
    public static final String spaceInfoUrl = apiBaseUrl + "/space/info.php";
    public static final String spaceModifyUrl = apiBaseUrl + "/space/modify.php";
    /**
     * Listed under the space header but built on the collection segment, so it belongs with the
     * collection endpoints that follow rather than with spaceInfoUrl.
     */
    public static final String collectionListByUidUrl = apiBaseUrl + "/collection/listByUid.php";
    //collection
    public static final String collectionAddUrl = apiBaseUrl + "/collection/add.php";
    public static final String collectionListByHotUrl = apiBaseUrl + "/collection/listByHot.php";
    public static final String collectionModifyUrl = apiBaseUrl + "/collection/modify.php";
    public static final String collectionInfoUrl = apiBaseUrl + "/collection/info.php";
    public static final String collectionDeleteUrl = apiBaseUrl + "/collection/del.php";
    public static final String collectionListByHotSecondUrl = apiBaseUrl + "/collection/listByHot.php";
    //user
    public static final String userUploadIconUrl = apiBaseUrl + "/user/uploadIcon.php";
    public static final String userModifyInfoUrl = apiBaseUrl + "/user/modifyInfo.php";
    public static final String userInfoUrl = apiBaseUrl + "/user/info.php";
    //space
    public static final String spaceUserPostListUrl = apiBaseUrl + "/space/listOfUserPost.php";

    //feed
    public static final String feedDeleteUrl = apiBaseUrl + "/feed/del.php";
    public static final String feedCloseAdvUrl = apiBaseUrl + "/feed/closeAdv.php";
    /**
     * Sits under the feed header, but this constant and the three after it use the vicinity,
     * hotcontent, content and detail segments instead of feed.
     */
    public static final String vicinityListUrl = apiBaseUrl + "/vicinity/list.php";
    public static final String hotContentHotListUrl = apiBaseUrl + "/hotcontent/hotList.php";
    public static final String contentNewListUrl = apiBaseUrl + "/content/listOfNew.php";
    public static final String detailInfoUrl = apiBaseUrl + "/detail/info.php";
    //forward
    public static final String forwardAddUrl = apiBaseUrl + "/forward/add.php";
    //ting
    public static final String tingListUrl = apiBaseUrl + "/ting/list.php";
    public static final String tingRadioListUrl = apiBaseUrl + "/ting/listOfRadio.php";
    public static final String tingListByStyleUrl = apiBaseUrl + "/ting/listByStyle.php";
    /**
     * The upper-case NJ is part of the literal path and is sent as written, so its letter case
     * reaches the server unchanged; listByNJ below follows the same spelling.
     */
    public static final String tingNjListUrl = apiBaseUrl + "/ting/listOfNJ.php";
    public static final String tingListByRadioUrl = apiBaseUrl + "/ting/listByRadio.php";
    public static final String tingRadioSubjectListUrl = apiBaseUrl + "/ting/listOfRadioSubject.php";
    public static final String tingRadioUrl = apiBaseUrl + "/ting/radio.php";
    public static final String tingListByNjUrl = apiBaseUrl + "/ting/listByNJ.php";
    public static final String tingInfoUrl = apiBaseUrl + "/ting/info.php";
    public static final String tingRecommendListUrl = apiBaseUrl + "/ting/listOfRecommend.php";
    //read
    public static final String readTypeInfosUrl = apiBaseUrl + "/read/typeInfos.php";
    /**
     * Under the read header, this constant and several below are built on the article and
     * hotcontent segments. Only readTypeInfosUrl and readListByTypeUrl in this block use read
     * itself.
     */
    public static final String articleListByHotUrl = apiBaseUrl + "/article/listByHot.php";
    public static final String articleListByNewUrl = apiBaseUrl + "/article/listByNew.php";
    public static final String articleListByNewOfTagUrl = apiBaseUrl + "/article/listByNewOfTag.php";
    public static final String hotContentListUrl = apiBaseUrl + "/hotcontent/list.php";
    public static final String readListByTypeUrl = apiBaseUrl + "/read/listByType.php";
    public static final String articleSubjectListUrl = apiBaseUrl + "/article/listOfSubject.php";
    public static final String articleListBySubjectUrl = apiBaseUrl + "/article/listBySubject.php";
    //chatroom
    public static final String chatroomRecommendListUrl = apiBaseUrl + "/chatroom/recommendList.php";
    //music
    public static final String musicListByNewUrl = apiBaseUrl + "/music/listByNew.php";
    public static final String musicListByHotUrl = apiBaseUrl + "/music/listByHot.php";
    public static final String musicInfoUrl = apiBaseUrl + "/music/info.php";
    public static final String musicRecommendCollListUrl = apiBaseUrl + "/music/listOfRecommendColl.php";
    public static final String musicTopTagListUrl = apiBaseUrl + "/music/listOfTopTag.php";
    public static final String musicListByTagUrl = apiBaseUrl + "/music/listByTag.php";
    public static final String musicListByUidUrl = apiBaseUrl + "/music/listByUid.php";
    public static final String musicAddUrl = apiBaseUrl + "/music/add.php";
    /**
     * Grouped with music but served under the search segment. timelineTagSearchUrl and
     * topicTagSearchUrl follow the same tagOf pattern for their own content types.
     */
    public static final String musicTagSearchUrl = apiBaseUrl + "/search/tagOfMusic.php";
    public static final String musicDeleteUrl = apiBaseUrl + "/music/del.php";

    /**
     * Built from the same root and path as hotChannelsUrl, so the two stay identical only as long
     * as both literals are kept in step.
     */
    public static final String hotChannelsSecondUrl = apiBaseUrl + "/pub/hotChannels.php";
    public static final String interestedSecondUrl = apiBaseUrl + "/pub/interested.php";


    //newTimeline
    public static final String timeLineChatroomUrl = apiBaseUrl + "/newTimeLine/chatroom.php";
    public static final String timeLineSecretUrl = apiBaseUrl + "/newTimeLine/secret.php";
    /**
     * From here to timelineListByUidUrl, the segment is timeline, whereas the two constants above
     * use newTimeLine. They are distinct path segments, so the two groups address different
     * scripts.
     */
    public static final String timelineDeleteUrl = apiBaseUrl + "/timeline/del.php";
    public static final String timelineTagSearchUrl = apiBaseUrl + "/search/tagOfTimeline.php";
    public static final String timelineAddUrl = apiBaseUrl + "/timeline/add.php";
    public static final String timelineListByUidUrl = apiBaseUrl + "/timeline/listByUid.php";
    //chatroom
    public static final String chatroomAddUrl = apiBaseUrl + "/chatroom/add.php";
    public static final String chatroomInfoUrl = apiBaseUrl + "/chatroom/info.php";
    public static final String chatroomListAllUrl = apiBaseUrl + "/chatroom/listOfAll.php";
    //newtimeline
    public static final String timeLineTagListUrl = apiBaseUrl + "/newTimeLine/tagList.php";
    public static final String timeLineInfoUrl = apiBaseUrl + "/newTimeLine/info.php";
    public static final String timeLineListUrl = apiBaseUrl + "/newTimeLine/list.php";
    public static final String timeLineListByTagUrl = apiBaseUrl + "/newTimeLine/listByTag.php";
    //space
    public static final String visitorListUrl = apiBaseUrl + "/space/listOfVisitor.php";
    //fan
    public static final String isFollowedUrl = apiBaseUrl + "/attention/isFollowed.php";
    public static final String fansUrl = apiBaseUrl + "/attention/fans.php";
    public static final String starsUrl = apiBaseUrl + "/attention/stars.php";
    public static final String unfollowUrl = apiBaseUrl + "/attention/unfollow.php";
    public static final String followUrl = apiBaseUrl + "/attention/follow.php";
    /**
     * Differs from messageboxCountsUrl only by the lower-case countsbrief script name, so the two
     * are separate endpoints even though they share the messagebox segment.
     */
    public static final String messageboxBriefCountsUrl = apiBaseUrl + "/messagebox/countsbrief.php";
    public static final String newFansCountUrl = apiBaseUrl + "/attention/newFansCount.php";
    public static final String wordcardLatestUrl = apiBaseUrl + "/wordcard/latest.php";


    //video
    public static final String videoUrl = apiBaseUrl + "/pub/getVideo.php";
    //today
    public static final String navNotificationUrl = apiBaseUrl + "/today/navNotification.php";
    //user
    public static final String userRecommendAddUrl = apiBaseUrl + "/userRecommend/add.php";
    public static final String userRecommendListUrl = apiBaseUrl + "/userRecommend/list.php";
    //headline
    public static final String randomRadioHeadlineUrl = apiBaseUrl + "/headline/randomRadio.php";
    public static final String dayHeadlineUrl = apiBaseUrl + "/headline/day.php";


    //topic
    public static final String topicInfoUrl = apiBaseUrl + "/topic/info.php";
    public static final String topicListByHotUrl = apiBaseUrl + "/topic/listByHot.php";
    public static final String topicListByNewUrl = apiBaseUrl + "/topic/listByNew.php";
    public static final String topicTopTagListUrl = apiBaseUrl + "/topic/listOfTopTag.php";
    public static final String topicListByTagUrl = apiBaseUrl + "/topic/listByTag.php";
    public static final String topicListByUidUrl = apiBaseUrl + "/topic/listByUid.php";
    public static final String topicMyJoinListUrl = apiBaseUrl + "/topic/listOfMyJoin.php";
    public static final String topicAddUrl = apiBaseUrl + "/topic/add.php";
    /**
     * Placed among the topic endpoints, but this constant and votingUrl use the vote segment, so
     * moving the topic folder would not move them.
     */
    public static final String voteCheckUrl = apiBaseUrl + "/vote/checkVote.php";
    public static final String votingUrl = apiBaseUrl + "/vote/voting.php";
    public static final String topicTagSearchUrl = apiBaseUrl + "/search/tagOfTopic.php";
    public static final String topicDeleteUrl = apiBaseUrl + "/topic/del.php";

    //article
    public static final String articleInfoUrl = apiBaseUrl + "/article/info.php";
    public static final String articleListByUidUrl = apiBaseUrl + "/article/listByUid.php";
    public static final String articleAddUrl = apiBaseUrl + "/article/add.php";
    public static final String articleEditableInfoUrl = apiBaseUrl + "/article/editableInfo.php";
    public static final String articleModifyUrl = apiBaseUrl + "/article/modify.php";
    public static final String articleRandomRecommendUrl = apiBaseUrl + "/article/randomRecommend.php";
    public static final String articleDeleteUrl = apiBaseUrl + "/article/del.php";
    /**
     * These last two constants follow the article header but return to the read segment, matching
     * readTypeInfosUrl and readListByTypeUrl rather than the article endpoints above them.
     */
    public static final String readRecommendArticleListUrl = apiBaseUrl + "/read/listOfRecommendArticle.php";
    public static final String readRecommendCollListUrl = apiBaseUrl + "/read/listOfRecommendColl.php";

}
