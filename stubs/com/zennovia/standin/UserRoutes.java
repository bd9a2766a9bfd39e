// Part of the backend stand-in (see BackendStandIn): the user endpoints the account screens call
// (log in by phone, e-mail or platform, SMS captcha, sign-up, password reset, phone binding, profile
// and space edits, avatar and cover uploads). Users live in store.table("users"); a user's
// "password" is the md5 of the password typed in, and the app keeps it as its signing key.
package com.zennovia.standin;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

import static com.zennovia.standin.BackendStandIn.fail;
import static com.zennovia.standin.BackendStandIn.ok;

public class UserRoutes {
    private static final Random random = new SecureRandom();

    static void register(BackendStandIn s) {
        Store store = s.store;

        // One code per phone, replaced by each new request; ext "1" is sign-up, "2" is password reset.
        s.route("/user/captcha.php", r -> {
            String mobile = mobile(r.get("mobile"));
            if (mobile.isEmpty()) return fail("请输入你的手机号");
            if (r.get("ext").equals("1") && store.find("users", "mobile", mobile) != null) return fail("该手机号已注册");
            if (r.get("ext").equals("2") && store.find("users", "mobile", mobile) == null) return fail("该手机号未注册");
            Map<String, Object> captcha = store.find("captchas", "mobile", mobile);
            if (captcha == null) {
                captcha = store.insert("captchas", new LinkedHashMap<>());
                captcha.put("mobile", mobile);
            }
            captcha.put("code", String.format("%06d", random.nextInt(1000000)));
            return ok(null);
        });

        s.route("/user/register.php", r -> {
            String mobile = mobile(r.get("mobile"));
            if (mobile.isEmpty() || r.get("uname").isEmpty() || r.get("password").isEmpty()) return fail("请填写完整信息");
            if (store.find("users", "mobile", mobile) != null) return fail("该手机号已注册");
            if (!useCaptcha(store, mobile, r.get("captcha"))) return fail("验证码错误");
            Map<String, Object> user = newUser(store, r.get("uname"), r.get("password"));
            user.put("mobile", mobile);
            byte[] icon = r.files.get("icon");
            if (icon != null) user.put("icon", store.putFile("icon_" + user.get("uid") + "_" + store.nextId() + ".jpg", icon));
            return ok(user);
        });

        s.route("/user/login.php", r -> {
            String mobile = mobile(r.get("mobile"));
            Map<String, Object> user = mobile.isEmpty() ? null : store.find("users", "mobile", mobile);
            if (user == null) return fail("该手机号未注册");
            if (!user.get("password").equals(md5(r.get("password")))) return fail("密码错误");
            return ok(user);
        });

        s.route("/user/loginByEmail.php", r -> {
            String email = r.get("email");
            Map<String, Object> user = email.isEmpty() ? null : store.find("users", "email", email);
            if (user == null) return fail("该邮箱未注册");
            if (!user.get("password").equals(md5(r.get("password")))) return fail("密码错误");
            return ok(user);
        });

        // A platform user (source + ouid) is linked to one user of ours, made at the first sign-in, without a phone.
        s.route("/user/loginByOauth.php", r -> {
            if (r.get("ouid").isEmpty()) return fail("授权失败");
            Map<String, Object> link = oauthLink(store, r.get("ouid"), r.get("source"));
            if (link != null) return ok(store.find("users", "uid", link.get("uid")));
            Map<String, Object> user = newUser(store, r.get("uname"), Long.toHexString(random.nextLong()));
            user.put("icon", r.get("icon"));
            link = store.insert("oauth", new LinkedHashMap<>());
            link.put("ouid", r.get("ouid"));
            link.put("source", r.get("source"));
            link.put("uid", user.get("uid"));
            return ok(user);
        });

        s.route("/user/forgotPass.php", r -> {
            String mobile = mobile(r.get("mobile"));
            Map<String, Object> user = mobile.isEmpty() ? null : store.find("users", "mobile", mobile);
            if (user == null) return fail("该手机号未注册");
            if (r.get("pwd").isEmpty()) return fail("请输入新密码");
            if (!useCaptcha(store, mobile, r.get("captcha"))) return fail("验证码错误");
            user.put("password", md5(r.get("pwd")));
            return ok(null);
        });

        // The name of the user holding a phone ("" when none does), shown before the phone is moved to another user.
        s.route("/user/getUnameByMobile.php", r -> {
            String mobile = mobile(r.get("mobile"));
            Map<String, Object> user = mobile.isEmpty() ? null : store.find("users", "mobile", mobile);
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("uname", user == null ? "" : user.get("uname"));
            return ok(data);
        });

        // Platform user without a phone: binds the phone and sets the login password.
        s.route("/user/bindMobileForOauth.php", r -> {
            Map<String, Object> link = oauthLink(store, r.get("ouid"), r.get("source"));
            if (link == null || !link.get("uid").equals(r.get("uid"))) return fail("授权信息错误");
            Map<String, Object> user = store.find("users", "uid", link.get("uid"));
            String mobile = mobile(r.get("mobile"));
            if (mobile.isEmpty() || !useCaptcha(store, mobile, r.get("captcha"))) return fail("验证码错误");
            bindPhone(store, user, mobile);
            user.put("password", md5(r.get("pwd")));
            return ok(pwd(user));
        });

        // E-mail user (logged in): binds the phone after checking the login password.
        s.route("/user/bindMobileForEmail.php", r -> {
            Map<String, Object> user = me(store, r);
            if (user == null || !user.get("uid").equals(r.get("uid"))) return fail("请先登录");
            return bindChecked(store, user, r);
        });

        // Logged-in user: moves the account to another phone after checking the login password.
        s.route("/user/bindMobile.php", r -> {
            Map<String, Object> user = me(store, r);
            if (user == null) return fail("请先登录");
            return bindChecked(store, user, r);
        });

        s.route("/user/modifyInfo.php", r -> {
            Map<String, Object> user = me(store, r);
            if (user == null) return fail("请先登录");
            if (r.params.containsKey("desc")) user.put("desc", r.get("desc"));
            if (r.params.containsKey("uname")) user.put("uname", r.get("uname"));
            if (r.params.containsKey("gender")) user.put("gender", r.getInt("gender", 0));
            return ok(user);
        });

        // The text shown when someone likes the user's posts ("弹幕"): read and set by the logged-in user.
        s.route("/user/getOldLikeReply.php", r -> {
            Map<String, Object> user = me(store, r);
            if (user == null) return fail("请先登录");
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("msg", user.containsKey("likeReply") ? user.get("likeReply") : "");
            return ok(data);
        });
        s.route("/user/setLikeReply.php", r -> {
            Map<String, Object> user = me(store, r);
            if (user == null) return fail("请先登录");
            if (r.get("msg").isEmpty()) return fail("请输入内容");
            user.put("likeReply", r.get("msg"));
            return ok(null);
        });

        s.route("/user/uploadIcon.php", r -> upload(store, r, "icon"));
        s.route("/user/uploadCoverimg.php", r -> upload(store, r, "coverimg"));

        // A user's space: its name and description, the user (without the password) and the counts of what the user posted.
        s.route("/space/info.php", r -> {
            Map<String, Object> user = store.find("users", "uid", r.get("uid"));
            if (user == null) return fail("用户不存在");
            Map<String, Object> space = store.find("spaces", "uid", user.get("uid"));
            Map<String, Object> userinfo = new LinkedHashMap<>(user);
            userinfo.remove("password");
            // A visit by someone else is recorded first; counts (see PersonalRoutes) are of "contents" by type and more.
            PersonalRoutes.visit(store, space, r.uid);
            Map<String, Object> counts = PersonalRoutes.counts(store, user.get("uid"));
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("isFollowed", PersonalRoutes.follows(store, r.uid, user.get("uid")) ? 1 : 0);
            data.put("spaceid", space.get("spaceid"));
            data.put("spaceName", space.get("name"));
            data.put("spaceDesc", space.get("desc"));
            data.put("userinfo", userinfo);
            data.put("countInfo", counts);
            return ok(data);
        });

        s.route("/space/modify.php", r -> {
            Map<String, Object> space = store.find("spaces", "spaceid", r.get("spaceid"));
            if (space == null) return fail("空间不存在");
            if (!space.get("uid").equals(r.uid)) return fail("请先登录");
            if (r.params.containsKey("name")) space.put("name", r.get("name"));
            if (r.params.containsKey("desc")) space.put("desc", r.get("desc"));
            return ok(null);
        });
    }

    /** Adds a user (with the fields model.UserInfo has) and the user's space; password is the one typed in. */
    public static Map<String, Object> newUser(Store store, String uname, String password) {
        Map<String, Object> user = store.insert("users", new LinkedHashMap<>());
        user.put("uid", store.nextId());
        user.put("uname", uname);
        user.put("password", md5(password));
        user.put("mobile", "");
        user.put("email", "");
        user.put("icon", "");
        user.put("coverimg", "");
        user.put("desc", "");
        user.put("gender", 0);
        user.put("addtime", System.currentTimeMillis() / 1000);
        user.put("status", 1);
        user.put("weixin", "");
        user.put("weibo", "");
        user.put("douban", "");
        for (String role : new String[]{"author", "nj", "musician", "illustrator", "camerist", "designer", "reviewer"}) {
            user.put(role, false);
        }
        Map<String, Object> space = store.insert("spaces", new LinkedHashMap<>());
        space.put("spaceid", store.nextId());
        space.put("uid", user.get("uid"));
        space.put("name", uname);
        space.put("desc", "");
        return user;
    }

    /** The user the request is signed for (Authorization uid), or null when logged out. */
    private static Map<String, Object> me(Store store, BackendStandIn.Request r) {
        return "0".equals(r.uid) ? null : store.find("users", "uid", r.uid);
    }

    /** A phone as the captcha went out for it: the international "00" prefix the app adds there is dropped. */
    private static String mobile(String mobile) {
        return mobile.startsWith("00") ? mobile.substring(2) : mobile;
    }

    /** True when the code is the one issued to the phone; the code is then used up. */
    private static boolean useCaptcha(Store store, String mobile, String code) {
        Map<String, Object> captcha = store.find("captchas", "mobile", mobile);
        if (captcha == null || code.isEmpty() || !code.equals(captcha.get("code"))) return false;
        store.table("captchas").remove(captcha);
        return true;
    }

    private static Map<String, Object> oauthLink(Store store, String ouid, String source) {
        for (Map<String, Object> link : store.table("oauth")) {
            if (link.get("ouid").equals(ouid) && link.get("source").equals(source)) return link;
        }
        return null;
    }

    /** The phone moves to this user; a user who held it before is left without one. */
    private static void bindPhone(Store store, Map<String, Object> user, String mobile) {
        Map<String, Object> holder = store.find("users", "mobile", mobile);
        if (holder != null && holder != user) holder.put("mobile", "");
        user.put("mobile", mobile);
    }

    private static BackendStandIn.Reply bindChecked(Store store, Map<String, Object> user, BackendStandIn.Request r) {
        if (!user.get("password").equals(md5(r.get("pwd")))) return fail("密码错误");
        String mobile = mobile(r.get("mobile"));
        if (mobile.isEmpty() || !useCaptcha(store, mobile, r.get("captcha"))) return fail("验证码错误");
        bindPhone(store, user, mobile);
        return ok(pwd(user));
    }

    /** PwdInfo: the signing key the app keeps as the user's password. */
    private static Map<String, Object> pwd(Map<String, Object> user) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("pwd", user.get("password"));
        return data;
    }

    /** Stores the uploaded picture, sets it on the user and answers UrlInfo {url}. */
    private static BackendStandIn.Reply upload(Store store, BackendStandIn.Request r, String field) {
        Map<String, Object> user = me(store, r);
        if (user == null) return fail("请先登录");
        byte[] data = r.files.get(field);
        if (data == null || data.length == 0) return fail("请选择图片");
        String url = store.putFile(field + "_" + user.get("uid") + "_" + store.nextId() + ".jpg", data);
        user.put(field, url);
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("url", url);
        return ok(info);
    }

    static String md5(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
