// Stand-in for the LeanCloud (avoscloud) SDK, which no registry serves: only the members this app calls.
// The image file is not uploaded anywhere: every client of the in-process service reads it from
// this device's storage.
package com.avos.avoscloud.im.v2.messages;

import com.avos.avoscloud.im.v2.AVIMTypedMessage;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class AVIMImageMessage extends AVIMTypedMessage {
    private final String fileUrl;

    public AVIMImageMessage(String localPath) throws IOException {
        File file = new File(localPath);
        if (!file.isFile()) {
            throw new FileNotFoundException(localPath);
        }
        fileUrl = "file://" + file.getAbsolutePath();
    }

    public String getFileUrl() {
        return fileUrl;
    }
}
