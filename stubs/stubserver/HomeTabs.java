// Stub server (not the real one), the routes of the home screen's tabs: the feed, the chat, the skill
// videos, the user's data configuration and the stored resumes. Each reply is computed from the
// request, the JSON files under stubs/data/ (feed.json, chat.json, videos.json, user_config.json and
// the shared ones) and what was posted since the start.
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class HomeTabs {
    /** Chat threads by "<uid>|assistant" or "<uid>|job-<id>": messages {"from","name","text"}, oldest first. */
    private static final Map<String, JSONArray> THREADS = new ConcurrentHashMap<>();

    private HomeTabs() {
    }

    static void addRoutes(Map<String, StubServer.Handler> r) {
        r.put("POST /feed", HomeTabs::feed);
        r.put("POST /chat", HomeTabs::chat);
        r.put("POST /chat/send", HomeTabs::chatSend);
        r.put("GET /videos/*", HomeTabs::video);
        r.put("POST /user/data-config", HomeTabs::dataConfig);
        r.put("GET /resume/uploads", HomeTabs::uploads);
    }

    static void clear() {
        THREADS.clear();
    }

    private static StubServer.Reply ok(Object json) {
        return StubServer.Reply.ok(json);
    }

    private static StubServer.Reply error(int status, String message) {
        return StubServer.Reply.error(status, message);
    }

    /**
     * POST /feed, param uid: {"type":"OK","items":[{"id","kind","targetId","title","message","date",
     * "opened"}...]}, the items of feed.json sent to that user or to everyone ("*"), newest first. The
     * title of a content, test or job item is that of its target (contents.json, tests.json,
     * jobs.json); an item whose target is gone keeps its own "title", or is left out without one.
     * "opened" says whether the notification was reported opened (/notifications/opened or
     * /notifications/update).
     */
    private static StubServer.Reply feed(StubServer.Request request) throws Exception {
        String uid = request.param("uid").trim();
        if (uid.isEmpty()) return error(400, "uid missing");
        JSONArray all = StubServer.dataArray("feed.json");
        List<JSONObject> items = new ArrayList<>();
        for (int i = 0; i < all.length(); i++) {
            JSONObject item = all.getJSONObject(i);
            if (!item.optString("to").equals("*") && !item.optString("to").equals(uid)) continue;
            String title = targetTitle(item.optString("kind"), item.optString("targetId"));
            if (title == null) title = item.optString("title", null);
            if (title == null) continue;
            int id = item.optInt("id");
            boolean opened = StubServer.UPDATED_NOTIFICATIONS.contains(String.valueOf(id))
                    || StubServer.OPENED_NOTIFICATIONS.contains(id);
            items.add(StubServer.object("id", id, "kind", item.optString("kind"), "targetId", item.optString("targetId"),
                    "title", title, "message", item.optString("message"), "date", item.optString("date"), "opened", opened));
        }
        items.sort((a, b) -> b.optString("date").compareTo(a.optString("date")));
        return ok(StubServer.object("type", "OK", "items", new JSONArray(items)));
    }

    /** The title of the content page, test or job; null when there is no such target. */
    private static String targetTitle(String kind, String targetId) throws Exception {
        switch (kind) {
            case "content":
                JSONObject content = StubServer.findById(StubServer.dataArray("contents.json"), targetId);
                return content == null ? null : content.optString("title");
            case "test":
                JSONObject test = StubServer.findById(StubServer.dataArray("tests.json"), targetId);
                return test == null ? null : test.optString("name");
            case "job":
                JSONObject job = StubServer.findById(StubServer.dataArray("jobs.json"), targetId);
                return job == null ? null : job.optString("title") + ", " + job.optString("company");
            default:
                return null;
        }
    }

    /**
     * POST /chat, params uid, job_id (none for the assistant) and post_reg: {"type":"OK","title",
     * "messages":[{"from","name","text"}...]}, the thread of that user about that job, or with the
     * assistant. A new thread opens with chat.json's greeting: about the job (its title and company,
     * from jobs.json), or to the user by name (user_details.json), as a welcome after registration
     * when post_reg is true. 404 for an unknown job.
     */
    private static StubServer.Reply chat(StubServer.Request request) throws Exception {
        String uid = request.param("uid").trim();
        if (uid.isEmpty()) return error(400, "uid missing");
        String jobId = request.param("job_id").trim();
        JSONObject texts = (JSONObject) StubServer.data("chat.json");
        JSONObject job = jobId.isEmpty() ? null : StubServer.findById(StubServer.dataArray("jobs.json"), jobId);
        if (!jobId.isEmpty() && job == null) return error(404, "no job " + jobId);
        String title = job == null ? texts.optString("assistantName") : job.optString("title");
        JSONArray thread = THREADS.get(threadKey(uid, jobId));
        if (thread == null) {
            String greeting;
            String from;
            if (job != null) {
                from = job.optString("company");
                greeting = String.format(texts.optString("jobGreeting"), job.optString("title"), from);
            } else {
                from = texts.optString("assistantName");
                greeting = String.format(texts.optString(Boolean.parseBoolean(request.param("post_reg")) ? "welcome" : "greeting"),
                        userName(uid));
            }
            thread = new JSONArray().put(StubServer.object("from", "server", "name", from, "text", greeting));
            JSONArray known = THREADS.putIfAbsent(threadKey(uid, jobId), thread);
            if (known != null) thread = known;
        }
        synchronized (thread) {
            return ok(StubServer.object("type", "OK", "title", title, "messages", new JSONArray(thread.toString())));
        }
    }

    /**
     * POST /chat/send, params uid, job_id (none for the assistant) and text: adds the text to the
     * thread, as the user's (named as user_details.json names them), and replies as POST /chat.
     * 400 for an empty text or a thread that was never opened.
     */
    private static StubServer.Reply chatSend(StubServer.Request request) throws Exception {
        String uid = request.param("uid").trim();
        String text = request.param("text").trim();
        JSONArray thread = THREADS.get(threadKey(uid, request.param("job_id").trim()));
        if (text.isEmpty() || thread == null) return error(400, "text and an open thread needed");
        synchronized (thread) {
            thread.put(StubServer.object("from", "user", "name", userName(uid), "text", text));
        }
        return chat(request);
    }

    private static String threadKey(String uid, String jobId) {
        return uid + "|" + (jobId.isEmpty() ? "assistant" : "job-" + jobId);
    }

    /** The first name of the user in user_details.json, else of a registered user, or the user id. */
    private static String userName(String uid) throws Exception {
        JSONObject user = StubServer.findById(StubServer.dataArray("user_details.json"), uid);
        return (user == null ? StubServer.userName(uid) : user.optString("name")).split(" ")[0];
    }

    /** GET /videos/{id}: {"type":"OK","id","title","url"} of videos.json; 404 for an unknown video. */
    private static StubServer.Reply video(StubServer.Request request) throws Exception {
        String id = request.path.substring(request.path.lastIndexOf('/') + 1);
        JSONObject video = StubServer.findById(StubServer.dataArray("videos.json"), id);
        if (video == null) return error(404, "no video " + id);
        return ok(StubServer.object("type", "OK", "id", id, "title", video.optString("title"), "url", video.optString("url")));
    }

    /**
     * POST /user/data-config, JSON {"id"} (a user id): {"type":"ok","payload":{stateId:[{"id","name"}
     * ...]}}, the cities that user_config.json gives the user, grouped by their state of cities.json;
     * {"type":"error"} for an unknown user.
     */
    private static StubServer.Reply dataConfig(StubServer.Request request) throws Exception {
        JSONObject config = StubServer.findById(StubServer.dataArray("user_config.json"), request.param("id").trim());
        if (config == null) return ok(StubServer.object("type", "error", "message", "no such user"));
        JSONArray cityIds = config.optJSONArray("cityIds");
        JSONArray states = StubServer.dataArray("cities.json");
        JSONObject payload = new JSONObject();
        for (int i = 0; i < states.length(); i++) {
            JSONObject state = states.getJSONObject(i);
            JSONArray cities = state.optJSONArray("cities");
            for (int j = 0; cityIds != null && j < cityIds.length(); j++) {
                JSONObject city = cities == null ? null : StubServer.findById(cities, cityIds.optString(j));
                if (city == null) continue;
                if (!payload.has(state.optString("id"))) payload.put(state.optString("id"), new JSONArray());
                payload.getJSONArray(state.optString("id")).put(StubServer.object("id", city.optString("id"), "name", city.optString("name")));
            }
        }
        return ok(StubServer.object("type", "ok", "payload", payload));
    }

    /** GET /resume/uploads: the stored uploads, [{"path","size"}...] sorted by path. */
    private static StubServer.Reply uploads(StubServer.Request request) {
        List<JSONObject> uploads = new ArrayList<>();
        for (Map.Entry<String, Integer> upload : StubServer.UPLOADS.entrySet()) {
            uploads.add(StubServer.object("path", upload.getKey(), "size", upload.getValue()));
        }
        uploads.sort((a, b) -> a.optString("path").compareTo(b.optString("path")));
        return ok(new JSONArray(uploads));
    }
}
