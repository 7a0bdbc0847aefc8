// 代替 SDK 的登录与角色服务端（外部服务）：127.0.0.1 上的 HTTP 服务，账号只存在内存里
package com.zy.game.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.zy.game.common.code.impl.PasswordCipher;
import com.zy.game.common.code.impl.TempCipher;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class SdkServer {
    private static final String CIPHER_KEY = "YOUR_CIPHER_KEY";
    private static final String USER_TEMP_KEY = "YOUR_USER_TEMP_KEY";
    private static final List<String> API_PATHS = Arrays.asList("/init", "/register/auto", "/register/get_phone",
            "/register/auth_phone", "/register/user_name", "/login", "/role/update");

    private final String appId;
    private final Map<String, Account> accounts = new ConcurrentHashMap<String, Account>();
    private final Map<String, String> tokens = new ConcurrentHashMap<String, String>();// token -> 账号
    private final Map<String, String> phoneCodes = new ConcurrentHashMap<String, String>();// 手机 -> 最后发出的验证码
    private final AtomicInteger nextUserId = new AtomicInteger(10001);
    private final SecureRandom random = new SecureRandom();
    private volatile int floatingMode = 1;
    private volatile String bulletinUrl = "";
    private volatile String splashP = "", splashH = "";// 竖屏、横屏闪屏图片地址
    private HttpServer server;
    private String base;

    private static class Account {
        final String name, password, phone;// phone 为 null 表示未绑定手机
        final int userId;
        volatile Map<String, String> role;// 最近上报的角色

        Account(String name, String password, String phone, int userId) {
            this.name = name;
            this.password = password;
            this.phone = phone;
            this.userId = userId;
        }
    }

    public SdkServer(String appId) {
        this.appId = appId;
    }

    public synchronized String start() {
        if (server == null) {
            try {
                server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            } catch (IOException e) {
                throw new IllegalStateException("SdkServer start failed", e);
            }
            server.createContext("/", new HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) throws IOException {
                    try {
                        dispatch(exchange);
                    } catch (Exception e) {
                        e.printStackTrace();
                        send(exchange, 500, "application/json", "{\"status\":0,\"msg\":\"服务器错误\"}");
                    } finally {
                        exchange.close();
                    }
                }
            });
            server.start();
            base = "http://127.0.0.1:" + server.getAddress().getPort();
        }
        return base;
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public String getPhoneCode(String phone) {
        return phoneCodes.get(phone);
    }

    public void setFloatingMode(int floatingMode) {
        this.floatingMode = floatingMode;
    }

    public void setBulletinUrl(String bulletinUrl) {
        this.bulletinUrl = bulletinUrl == null ? "" : bulletinUrl;
    }

    public void setSplashUrls(String portrait, String landscape) {
        this.splashP = portrait;
        this.splashH = landscape;
    }

    // 账号最近上报的角色，没有时为 null
    public Map<String, String> getRole(String account) {
        Account a = accounts.get(account);
        return a == null ? null : a.role;
    }

    private void dispatch(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/page/") && path.length() > 6) {
            String name = path.substring(6).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
            send(exchange, 200, "text/html", "<html><head><meta charset=\"utf-8\"><title>" + name
                    + "</title></head><body><h1>" + name + "</h1></body></html>");
            return;
        }
        if (!"POST".equals(exchange.getRequestMethod()) || !API_PATHS.contains(path)) {
            send(exchange, 404, "text/plain", "Not Found");
            return;
        }
        Map<String, String> p = readForm(exchange.getRequestBody());
        JSONObject answer;
        if (!appId.equals(p.get("appId"))) {
            answer = refuse("应用不存在");
        } else if ("/init".equals(path)) {
            answer = done("初始化成功").put("floatingMode", floatingMode).put("splash_p", splashP).put("splash_h", splashH)
                    .put("bulletinUrl", bulletinUrl).put("sdkTitle", "游戏中心").put("loginFbTips", "客服QQ：10000")
                    .put("forgotPwdUrl", base + "/page/forgot_pwd");
        } else if ("/register/auto".equals(path)) {
            String password = randomText("abcdefghjkmnpqrstuvwxyz23456789", 8);
            Account account = null;
            while (account == null) {
                account = create("yk" + randomText("0123456789", 8), password, null);
            }
            answer = loginAnswer(account).put("gameToken", new TempCipher().encrypt(password, CIPHER_KEY))
                    .put("bindPhoneUrl", base + "/page/bind_phone");
        } else if ("/register/get_phone".equals(path)) {
            String phone = value(p, "phone");
            if (!phone.matches("1\\d{10}")) {
                answer = refuse("手机号码格式错误");
            } else {
                String code = randomText("0123456789", 6);
                phoneCodes.put(phone, code);
                System.out.println("[SdkServer] 验证码 " + phone + " -> " + code);
                answer = done("验证码已发送");
            }
        } else if ("/register/auth_phone".equals(path)) {
            String phone = value(p, "phone");
            if (!phone.matches("1\\d{10}")) {
                answer = refuse("手机号码格式错误");
            } else if (!value(p, "phoneCode").equals(phoneCodes.get(phone))) {
                answer = refuse("验证码错误");
            } else {
                answer = register(phone, password(p), phone);
            }
        } else if ("/register/user_name".equals(path)) {
            String name = value(p, "userName");
            answer = name.matches("[A-Za-z0-9]{6,20}") ? register(name, password(p), null) : refuse("账号格式错误");
        } else if ("/login".equals(path)) {
            Account account = accounts.get(value(p, "userName"));
            if (account == null) {
                answer = refuse("账号不存在");
            } else if (!account.password.equals(password(p))) {
                answer = refuse("密码错误");
            } else {
                answer = loginAnswer(account);
            }
        } else {
            answer = roleUpdate(p);
        }
        send(exchange, 200, "application/json", answer.toString());
    }

    // /role/update：按 userToken 找到账号，保存角色
    private JSONObject roleUpdate(Map<String, String> p) throws JSONException {
        String name = tokens.get(value(p, "userToken"));
        if (name == null) {
            return refuse("用户未登录");
        }
        Map<String, String> role = new HashMap<String, String>();
        for (String key : new String[] {"serverId", "serverName", "roleId", "roleName", "roleLevel"}) {
            role.put(key, value(p, key));
        }
        accounts.get(name).role = role;
        return done("角色信息上报成功");
    }

    // 注册：新建账号并登录
    private JSONObject register(String name, String password, String phone) throws JSONException {
        if (password.length() == 0) {
            return refuse("密码不能为空");
        }
        Account account = create(name, password, phone);
        return account == null ? refuse("账号已存在") : loginAnswer(account);
    }

    // 新建账号；账号已存在时返回 null
    private synchronized Account create(String name, String password, String phone) {
        if (accounts.containsKey(name)) {
            return null;
        }
        Account account = new Account(name, password, phone, nextUserId.getAndIncrement());
        accounts.put(name, account);
        return account;
    }

    private JSONObject loginAnswer(Account account) throws JSONException {
        String token = randomText("0123456789abcdef", 32);
        tokens.put(token, account.name);
        JSONObject answer = done("登录成功").put("account", account.name).put("userid", account.userId)
                .put("gameName", "测试游戏").put("token", token).put("isBindPhone", account.phone != null)
                .put("payUrl", base + "/page/pay");
        if (account.phone == null) {
            answer.put("dialogTips", new JSONObject().put("type", 1).put("isCancelTips", true)
                    .put("msg", "为了账号安全，请绑定手机").put("btnText", "去绑定").put("linkUrl", base + "/page/bind_phone"));
        }
        JSONArray items = new JSONArray();
        items.put(new JSONObject().put("name", "用户中心").put("icon", "").put("linkUrl", base + "/page/user_center").put("hasNewMsg", false));
        items.put(new JSONObject().put("name", "礼包").put("icon", "").put("linkUrl", base + "/page/gift").put("hasNewMsg", true));
        return answer.put("floatingItems", items);
    }

    // userTemp 先按 YOUR_CIPHER_KEY 再按 YOUR_USER_TEMP_KEY 解密，取第一个非空结果
    private String password(Map<String, String> p) {
        String userTemp = value(p, "userTemp");
        for (String key : new String[] {CIPHER_KEY, USER_TEMP_KEY}) {
            String text = new PasswordCipher().decrypt(userTemp, key);
            if (text != null && text.length() > 0) {
                return text;
            }
        }
        return "";
    }

    private static String value(Map<String, String> p, String key) {
        String v = p.get(key);
        return v == null ? "" : v;
    }

    private String randomText(String chars, int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(chars.charAt(random.nextInt(chars.length())));
        }
        return sb.toString();
    }

    private static JSONObject done(String msg) throws JSONException {
        return new JSONObject().put("status", 1).put("msg", msg);
    }

    private static JSONObject refuse(String msg) throws JSONException {
        return new JSONObject().put("status", 0).put("msg", msg);
    }

    private static Map<String, String> readForm(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        Map<String, String> form = new HashMap<String, String>();
        for (String pair : new String(out.toByteArray(), "UTF-8").split("&")) {
            int i = pair.indexOf('=');
            if (pair.length() > 0) {
                form.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8"),
                        i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static void send(HttpExchange exchange, int code, String type, String body) throws IOException {
        byte[] bytes = body.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
