/*
 * Stand-in for the maker's forum (bbs) api, /api/laohusdk/index.php by its field module: the app's forum config
 * (login: fid, the game's forum, and customerFid, the customer-service one) and a forum's threads
 * (forumdisplayflow, at most count), from the forums kept in stubs/src/main/resources/standin/server/forum.json
 * (read when the server runs in the project folder). A request must be signed as the forum client signs it:
 * the MD5 of access_token, app_id, channelId, deviceId, t and user_id, then the app's key.
 */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.Map;

final class ForumEndpoints {

    private static final Path FORUMS = Paths.get("stubs/src/main/resources/standin/server/forum.json");

    private ForumEndpoints() {
    }

    static void register(StandInServer server) throws IOException {
        JsonArray forums = Files.exists(FORUMS)
                ? JsonParser.parseString(Files.readString(FORUMS)).getAsJsonObject().getAsJsonArray("forums") : new JsonArray();
        UserApiEndpoints.route(server, "/api/laohusdk/index.php", request -> {
            if (!signed(request)) {
                return UserApiEndpoints.reply(1, "签名错误", null);
            }
            Map<String, Object> data = new LinkedHashMap<>();
            for (JsonElement element : forums) {
                JsonObject forum = element.getAsJsonObject();
                if ("login".equals(request.param("module"))) {
                    data.putIfAbsent(forum.has("customer") ? "customerFid" : "fid", forum.get("fid").getAsInt());
                } else if ("forumdisplayflow".equals(request.param("module"))
                        && forum.get("fid").getAsString().equals(request.param("fid"))) {
                    JsonArray threads = new JsonArray();
                    int count = Integer.parseInt(request.params.getOrDefault("count", "20"));
                    forum.getAsJsonArray("threads").forEach(thread -> {
                        if (threads.size() < count) {
                            threads.add(thread);
                        }
                    });
                    data.put("threads", threads);
                }
            }
            return data.isEmpty() ? UserApiEndpoints.reply(1, "没有这个版块", null) : UserApiEndpoints.ok(data);
        });
    }

    private static boolean signed(StandInServer.Request request) throws NoSuchAlgorithmException {
        StringBuilder values = new StringBuilder();
        for (String name : new String[] {"access_token", "app_id", "channelId", "deviceId", "t", "user_id"}) {
            values.append(request.param(name));
        }
        String key = UserApiEndpoints.appKey(request.param("app_id"));
        return key != null && HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(
                (values + key).getBytes(StandardCharsets.UTF_8))).equals(request.param("sign"));
    }
}
