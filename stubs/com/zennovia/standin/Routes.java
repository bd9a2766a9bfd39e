// Part of the backend stand-in (see BackendStandIn): the endpoints, registered by area.
package com.zennovia.standin;

import java.io.ByteArrayOutputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

class Routes {
    static void register(BackendStandIn s) {
        Store store = s.store;
        // Media the stand-in serves: a splash picture it draws as one solid colour, and the two mode-change clips.
        store.putFile("splash.png", solidPng(360, 640, 0x3F7FBF));
        store.putFile("day_night.mp4", clip("day_night"));
        store.putFile("night_day.mp4", clip("night_day"));
        Map<String, Object> splash = store.insert("splash", new LinkedHashMap<>());
        splash.put("img", "http://api.example/files/splash.png");
        splash.put("desc", "splash");
        splash.put("url", "");

        s.route("/pub/splash.php", r -> BackendStandIn.ok(store.table("splash").get(0)));
        s.route("/pub/getVideo.php", r -> {
            Map<String, Object> v = new LinkedHashMap<>();
            v.put("day_night", "http://api.example/files/day_night.mp4");
            v.put("night_day", "http://api.example/files/night_day.mp4");
            return BackendStandIn.ok(v);
        });
        UserRoutes.register(s);
        HomeRoutes.register(s);
        ReadRoutes.register(s);
        Read2Routes.register(s);
        SearchRoutes.register(s);
        CommunityRoutes.register(s);
        ShopRoutes.register(s);
        Shop2Routes.register(s);
        WriteRoutes.register(s);
        LiveRoutes.register(s);
        PersonalRoutes.register(s);
        MessageRoutes.register(s);
        ManuscriptRoutes.register(s);
        Community2Routes.register(s);
        DownloadRoutes.register(s);
        MusicRoutes.register(s);
        PlayerRoutes.register(s);
        RadioRoutes.register(s);
        RandomRoutes.register(s);
        MusicBrowseRoutes.register(s);
        OldRoutes.register(s);
        OldProfileRoutes.register(s);
        DetailRoutes.register(s);
        OldScreenRoutes.register(s);
        GroupRoutes.register(s);
    }

    /** Serves /files/NAME from the store (installed as a prefix route by BackendStandIn). */
    static BackendStandIn.Reply file(Store store, String path) {
        byte[] data = store.files.get(path.substring("/files/".length()));
        if (data == null) return new BackendStandIn.Reply(404, new byte[0], "text/plain");
        String type = path.endsWith(".png") ? "image/png" : path.endsWith(".mp4") ? "video/mp4"
                : path.endsWith(".mp3") ? "audio/mpeg" : "application/octet-stream";
        return BackendStandIn.bytes(data, type);
    }

    /** The clip files the app plays on a mode change: the placeholder video of its own res/raw, if there. */
    private static byte[] clip(String name) {
        java.io.File raw = new java.io.File("src/main/res/raw/" + (name.startsWith("day") ? "day_video" : "night_video") + ".mp4");
        try {
            return java.nio.file.Files.readAllBytes(raw.toPath());
        } catch (java.io.IOException e) {
            return new byte[0];
        }
    }

    /** A PNG of one colour. */
    static byte[] solidPng(int w, int h, int rgb) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            for (int y = 0; y < h; y++) {
                raw.write(0);
                for (int x = 0; x < w; x++) { raw.write(rgb >> 16 & 255); raw.write(rgb >> 8 & 255); raw.write(rgb & 255); }
            }
            Deflater d = new Deflater();
            d.setInput(raw.toByteArray());
            d.finish();
            ByteArrayOutputStream z = new ByteArrayOutputStream();
            byte[] buf = new byte[65536];
            while (!d.finished()) z.write(buf, 0, d.deflate(buf));
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            png.write(new byte[]{(byte) 137, 80, 78, 71, 13, 10, 26, 10});
            ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
            java.io.DataOutputStream o = new java.io.DataOutputStream(ihdr);
            o.writeInt(w); o.writeInt(h); o.write(new byte[]{8, 2, 0, 0, 0});
            chunk(png, "IHDR", ihdr.toByteArray());
            chunk(png, "IDAT", z.toByteArray());
            chunk(png, "IEND", new byte[0]);
            return png.toByteArray();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream png, String type, byte[] data) throws java.io.IOException {
        java.io.DataOutputStream o = new java.io.DataOutputStream(png);
        o.writeInt(data.length);
        byte[] t = type.getBytes("US-ASCII");
        o.write(t);
        o.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        o.writeInt((int) crc.getValue());
    }
}
