/*
 * Converts between the flat DownLoadBean record and TingInfo, whose author and share fields live
 * in nested UserInfo and ShareInfo objects, and checks whether a track's audio already exists on
 * disk. Both conversions replace each null string with an empty one, so every copied field is
 * non-null. The disk checks take the last path segment of the music URL as a file name and look
 * for it under AppConstants.MP3_DIR, both with and without its suffix.
 */
package com.zennovia.client.player;

import com.zennovia.client.common.AppConstants;
import com.zennovia.client.download.DownloadPaths;
import com.zennovia.client.model.DownLoadBean;
import com.zennovia.client.model.ShareInfo;
import com.zennovia.client.model.TingInfo;
import com.zennovia.client.model.UserInfo;
import com.zennovia.client.utils.LogUtil;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

public class TingInfoUtils {

    /**
     * The play-author fields go to the userinfo object and the original-author fields to the
     * authorinfo object, each built fresh for this result.
     */
    public static TingInfo toTingInfo(DownLoadBean info) {
        TingInfo tingInfo = new TingInfo();
        UserInfo userInfo = new UserInfo();
        UserInfo authorInfo = new UserInfo();
        ShareInfo shareInfo = new ShareInfo();
        tingInfo.setTingid(info.getTingId() == null ? "" : info.getTingId());
        tingInfo.setContentid(info.getTingContentId() == null ? "" : info.getTingContentId());
        tingInfo.setTitle(info.getTingName() == null ? "" : info.getTingName());
        tingInfo.setImgUrl(info.getPicUrl() == null ? "" : info.getPicUrl());
        tingInfo.setMusicUrl(info.getPlayUrl() == null ? "" : info.getPlayUrl());
        tingInfo.setWebview_url(info.getWebUrl() == null ? "" : info.getWebUrl());
        userInfo.setUid(info.getTingPlayAuthorId() == null ? "" : info.getTingPlayAuthorId());
        userInfo.setUname(info.getTingPlayAuthor() == null ? "" : info.getTingPlayAuthor());
        userInfo.setIcon(info.getTingPlayAuthorIcon() == null ? "" : info.getTingPlayAuthorIcon());
        authorInfo.setIcon(info.getTingOrignalAuthorIcon() == null ? "" : info.getTingOrignalAuthorIcon());
        authorInfo.setUid(info.getTingOrignalAuthorId() == null ? "" : info.getTingOrignalAuthorId());
        authorInfo.setUname(info.getTingOriginalAuthor() == null ? "" : info.getTingOriginalAuthor());
        shareInfo.setPic(info.getSharePic() == null ? "" : info.getSharePic());
        shareInfo.setText(info.getShareText() == null ? "" : info.getShareText());
        shareInfo.setTitle(info.getTingName() == null ? "" : info.getTingName());
        shareInfo.setUrl(info.getShareUrl() == null ? "" : info.getShareUrl());
        tingInfo.setUserinfo(userInfo);
        tingInfo.setAuthorinfo(authorInfo);
        tingInfo.setShareinfo(shareInfo);
        return tingInfo;
    }

    /**
     * The nested share, user and author objects are dereferenced without checks, so each must be
     * non-null or a NullPointerException is thrown; userinfo maps back to the play-author fields
     * and authorinfo to the original-author fields.
     */
    public static DownLoadBean toDownLoadBean(TingInfo info) {
        DownLoadBean downLoadBean = new DownLoadBean();
        downLoadBean.setTingId(info.getTingid() == null ? "" : info.getTingid());
        downLoadBean.setTingContentId(info.getContentid() == null ? "" : info.getContentid());
        downLoadBean.setTingName(info.getTitle() == null ? "" : info.getTitle());
        downLoadBean.setPicUrl(info.getImgUrl() == null ? "" : info.getImgUrl());
        downLoadBean.setPlayUrl(info.getMusicUrl() == null ? "" : info.getMusicUrl());
        downLoadBean.setWebUrl(info.getWebview_url() == null ? "" : info.getWebview_url());
        downLoadBean.setSharePic(info.getShareinfo().getPic() == null ? "" : info.getShareinfo().getPic());
        downLoadBean.setShareText(info.getShareinfo().getText() == null ? "" : info.getShareinfo().getText());
        downLoadBean.setShareUrl(info.getShareinfo().getUrl() == null ? "" : info.getShareinfo().getUrl());
        downLoadBean.setTingPlayAuthor(info.getUserinfo().getUname() == null ? "" : info.getUserinfo().getUname());
        downLoadBean.setTingPlayAuthorIcon(info.getUserinfo().getIcon() == null ? "" : info.getUserinfo().getIcon());
        downLoadBean.setTingPlayAuthorId(info.getUserinfo().getUid() == null ? "" : info.getUserinfo().getUid());
        downLoadBean.setTingOriginalAuthor(info.getAuthorinfo().getUname() == null ? "" : info.getAuthorinfo().getUname());
        downLoadBean.setTingOrignalAuthorIcon(info.getAuthorinfo().getIcon() == null ? "" : info.getAuthorinfo().getIcon());
        downLoadBean.setTingOrignalAuthorId(info.getAuthorinfo().getUid() == null ? "" : info.getAuthorinfo().getUid());
        return downLoadBean;
    }

    /**
     * 判断音频是否已保存在本地（文件名带或不带后缀名）
     */
    public static boolean isDownloaded(TingInfo info) {
        // Starts false and stays false if the music URL cannot be parsed, since the
        // MalformedURLException is only printed.
        boolean isSaved = false;
        try {
            URL url = new URL(info.getMusicUrl());
            // The URL's file part is reduced to its last segment: for a URL whose path is
            // /a/b/song.mp3, getFile() gives /a/b/song.mp3 and getName() gives song.mp3, so
            // filePath is MP3_DIR followed by song.mp3.
            String filePath = AppConstants.MP3_DIR + (new File(url.getFile()).getName());
            // Only the file name is searched for the suffix; a name without one is used as is.
            String tempPath = AppConstants.MP3_DIR + DownloadPaths.stripSuffix(new File(url.getFile()).getName());
            LogUtil.log("path1", filePath);
            LogUtil.log("path2", tempPath);
            File file = new File(filePath);
            File file2 = new File(tempPath);
            // Either name existing counts as downloaded; neither check looks at the file's size or
            // contents.
            if (file.exists() || file2.exists()) {
                isSaved = true;
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return isSaved;
    }

    /**
     * 返回音频的本地路径（文件名带或不带后缀名），不存在时返回空字符串
     */
    public static String getLocalPath(TingInfo info) {
        // Stays empty when the URL is malformed or neither file exists, matching the cases where
        // isDownloaded returns false.
        String path = "";
        try {
            URL url = new URL(info.getMusicUrl());
            String filePath = AppConstants.MP3_DIR + (new File(url.getFile()).getName());
            String tempPath = AppConstants.MP3_DIR + DownloadPaths.stripSuffix(new File(url.getFile()).getName());
            File file = new File(filePath);
            File file2 = new File(tempPath);
            // The full name is checked first, so when both files exist the path with the suffix is
            // returned.
            if (file.exists()) {
                path = filePath;
            } else if (file2.exists()){
                path = tempPath;
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return path;
    }
}
